/*
 * Step indicator: each StepNode becomes an inflated item with a label and a connector line, added
 * to this layout in order, while steps keeps the same order for index lookups. Nodes get ids 1..n
 * by position, used both as item view ids and for StepNode equality. Every item's line shows
 * except the last one's. selectedStep marks the current step; moving forward colours the line of
 * the step just left, and moving back clears it.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StepView extends LinearLayout {

    /**
     * Null while there are no steps.
     */
    @Nullable private StepNode selectedStep;
    @NonNull private StepList<StepNode> steps;

    public StepView(Context context) {
        super(context);
        initSteps();
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSteps();
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSteps();
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSteps();
    }

    /**
     * Inflated without a parent, so the item root's layout_ attributes are dropped and addView
     * gives it default params. The previous last step's line is shown before the new step is
     * appended with its own line hidden, so only the final item lacks a line.
     */
    private void addStepView(StepNode step) {
        View stepView = LayoutInflater.from(getContext()).inflate(R.layout.step_view_item, null);
        TextView txtView = stepView.findViewById(R.id.item_text);
        txtView.setText(step.label);
        stepView.setId(step.id);

        addView(stepView);

        if (!steps.isEmpty()) { // showing the line of the previous step
            showLine(steps.last());
        }

        steps.add(step);
        hideLine(steps.last());
    }

    private void showLine(@Nullable StepNode step) {
        if (step == null) return;

        View stepView = findStepView(step.id);
        if (stepView != null) {
            View line = stepView.findViewById(R.id.item_line);
            line.setVisibility(VISIBLE);
        }
    }

    @Nullable
    private View findStepView(int id) {
        return findViewById(id);
    }

    private void hideLine(@Nullable StepNode step) {
        if (step == null) return;

        View stepView = findStepView(step.id);
        if (stepView != null) {
            View line = stepView.findViewById(R.id.item_line);
            line.setVisibility(GONE);
        }
    }

    /**
     * selected chooses the label's circle background; markLeft colours the item's line blue for a
     * passed step and grey otherwise.
     */
    private void updateStepStyle(StepNode step, boolean selected, boolean markLeft) {
        if (step == null) return;

        View stepView = findStepView(step.id);
        if (stepView != null) {
            View typeView = stepView.findViewById(R.id.item_text);
            typeView.setBackground(ContextCompat.getDrawable(getContext(), selected ? R.drawable.step_view_selected_step : R.drawable.white_circle_background));

            View lineView = stepView.findViewById(R.id.item_line);
            lineView.setBackgroundColor(ContextCompat.getColor(getContext(), markLeft ? R.color.mainBlueColor : R.color.soft_grey));
        }
    }

    private void initSteps() {
        this.steps = new StepList<StepNode>();
    }

    private void removeStepView(StepNode step) {
        if (step == null) return;

        View stepView = findStepView(step.id);
        removeView(stepView);
    }

    /**
     * The id is the position the step will take, e.g. the third step gets 3. Only a step added
     * while nothing is selected becomes selected.
     */
    public void addStep(StepNode step) {
        step.id = steps.size() + 1;
        addStepView(step);

        if (selectedStep == null || steps.isEmpty()) {
            selectedStep = step;
            updateStepStyle(step, true, false);
        }
    }

    /**
     * Example with three steps and step 2 selected: step 2 keeps the selected circle and gets a
     * blue line, then step 3 becomes selected; at the last step nothing happens.
     */
    public void selectNext() {
        if (selectedStep == null || steps.isEmpty()) return;

        // indexOf matches by id through StepNode.equals.
        int selectedPosition = steps.indexOf(selectedStep);

        if (selectedPosition < steps.size() - 1){ // can go next
            updateStepStyle(selectedStep, true, true);
            selectedStep = steps.get(selectedPosition + 1);
            updateStepStyle(selectedStep, true, false);
        }
    }

    /**
     * The step left behind returns to the plain circle and grey line, and the newly selected
     * step's line goes back to grey, undoing the mark it got on the way forward.
     */
    public void selectPrevious() {
        if (selectedStep == null || steps.isEmpty()) return;

        int selectedPosition = steps.indexOf(selectedStep);

        if (selectedPosition > 0) { // can go back
            updateStepStyle(selectedStep, false, false);
            selectedStep = steps.get(selectedPosition - 1);
            updateStepStyle(selectedStep, true, false);
        }
    }

    /**
     * This never removes the only remaining step. The new last step's line is hidden again, and if
     * the selected step was removed, selection moves to the new last step: three steps with the
     * third selected leave step 2 selected.
     */
    public void removeLastStep() {
        if (selectedStep == null || steps.isEmpty() || steps.size() <= 1) return;

        int selectedPosition = steps.indexOf(selectedStep);

        StepNode last = steps.last();
        steps.remove(last);

        removeStepView(last);

        hideLine(steps.last());

        if (selectedPosition >= steps.size()) {
            selectedStep = steps.last();
        }
    }

    /**
     * Builds nodes labelled "1" up to nodeCount; zero or less gives an empty indicator.
     */
    public void setNodes(int nodeCount) {
        List<StepNode> nodes = new ArrayList<>();

        for(int i = 1; i <= nodeCount; i++) {
            StepNode node = new StepNode(Integer.toString(i));
            nodes.add(node);
        }

        setNodes(nodes);
    }

    /**
     * Clears views, selection and list, then overwrites each passed node's id with its 1-based
     * position, so a reused node's id changes. The first node becomes selected.
     */
    public void setNodes(List<StepNode> nodes) {
        removeAllViews();
        selectedStep = null;
        steps.clear();

        for(int i = 0; i < nodes.size(); i++) {
            StepNode node = nodes.get(i);
            node.id = i + 1;

            addStepView(node);
        }

        if (!nodes.isEmpty()) {
            selectedStep = steps.first();
            updateStepStyle(selectedStep, true, false);
        }
    }

    /**
     * first and last return null when empty, which the null-tolerant helpers accept.
     */
    private static class StepList<T> extends ArrayList<T>
    {
        @Nullable
        T first() {
            if (!isEmpty())
                return get(0);
            return null;
        }

        @Nullable
        T last() {
            if (!isEmpty())
                return get(size() - 1);
            return null;
        }
    }

    public static class StepNode {
        String label;
        private int id;

        public StepNode(String label) {
            this.label = label;
        }

        /**
         * Equality and hash use only id, so two nodes with different labels at the same position
         * are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || StepNode.class != o.getClass()) return false;
            StepNode stepNode = (StepNode) o;
            return id == stepNode.id;
        }

        @Override
        public int hashCode() {
            return Objects.hash(id);
        }
    }
}
