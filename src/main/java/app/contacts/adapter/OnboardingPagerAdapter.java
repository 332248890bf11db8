/*
 * Builds ViewPager pages from an array of onboarding screen entries, one page per entry. The first
 * screen inflates its own layout. Every other screen shares a second layout, whose text is set
 * from plain resources, HTML or styled spans depending on the screen. Each instantiateItem call
 * overwrites the view fields, so they always refer to the page being created and are read only
 * while that page is filled.
 */
package app.contacts.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.dravenex.enums.OnboardingScreen;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.solmetro.gd.R;

public class OnboardingPagerAdapter extends PagerAdapter {

    private Context context;
    private OnboardingScreen[] screens;

    /**
     * Views of the most recently created non-first page, set by bindSecondScreenViews just before
     * fillSecondScreen reads them.
     */
    private SecureTextView title;
    private SecureTextView info;
    private SecureTextView clarificationText;
    private ImageView icon;
    private LayoutInflater inflater;

    /**
     * Views of the most recently created first page, set by bindFirstScreenViews just before
     * fillFirstScreen reads them.
     */
    private SecureTextView titleFirst;
    private SecureTextView infoFirst;
    private ImageView logo;
    private SecureTextView tm;

    private ClickableSpan helpLink = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Toast.makeText(context, "Help", Toast.LENGTH_SHORT).show();
        }
    };

    public OnboardingPagerAdapter(Context context, OnboardingScreen[] screens) {
        this.screens = screens;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private void bindSecondScreenViews(View view) {

        title = view.findViewById(R.id.title);
        info = view.findViewById(R.id.info);
        clarificationText = view.findViewById(com.dravenex.sl2_bb.R.id.clarificationText);
        icon = view.findViewById(R.id.icon);
    }

    private void bindFirstScreenViews(View view) {
        titleFirst = view.findViewById(com.dravenex.sl2_bb.R.id.titleFirst);
        infoFirst = view.findViewById(com.dravenex.sl2_bb.R.id.infoFirst);
        logo = view.findViewById(com.dravenex.sl2_bb.R.id.logo);
        tm = view.findViewById(com.dravenex.sl2_bb.R.id.tm);
    }

    private void fillFirstScreen(OnboardingScreen screen) {
        titleFirst.setText(screen.getTitle());
        infoFirst.setText(screen.getClarification());
        logo.setImageResource(screen.getIcon());
        tm.setText(screen.getDescription());
    }

    private void fillSecondScreen(OnboardingScreen screen) {
        // Only these two screens show the clarification text; other screens keep whatever
        // visibility the layout gives it.
        if (screen == OnboardingScreen.SECOND_SCREEN || screen == OnboardingScreen.THIRD_SCREEN) {
            clarificationText.setVisibility(View.VISIBLE);
            clarificationText.setText(screen.getClarification());
        }
        // Sets the plain resource title; the SECOND_SCREEN case below replaces it with an HTML
        // rendering of the same string.
        title.setText(screen.getTitle());

        SpannableString spannable;
        switch (screen) {
            case SECOND_SCREEN:
                title.setText(Html.fromHtml(context.getResources()
                        .getString(screen.getTitle())));
                info.setText(Html.fromHtml(context.getResources()
                        .getString(screen.getDescription())));
                break;

            case FIFTH_SCREEN:
                spannable = new SpannableString(context.getResources()
                        .getString(screen.getDescription()));
                // Characters at indexes 3 and 4 (the end index is exclusive) are raised and drawn
                // at 40% size. The description must be at least 5 characters long, or setSpan
                // throws.
                spannable.setSpan(new SuperscriptSpan(), 3, 5,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new RelativeSizeSpan(0.4f), 3, 5,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                info.setText(spannable);
                break;

            default:
                info.setText(screen.getDescription());
                break;
        }

        icon.setImageResource(screen.getIcon());
    }

    private SpannableString toSpannable(String text) {
        return new SpannableString(text);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return screens.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Page titles are the enum constant names.
        return screens[position].name();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The position indexes screens directly, so it must be below getCount.
        OnboardingScreen screen = screens[position];
        View v;

        if (screen == OnboardingScreen.FIRST_SCREEN) {
            v = inflater.inflate(com.dravenex.sl2_bb.R.layout.first_onboarding_layout, container, false);
            bindFirstScreenViews(v);
            fillFirstScreen(screen);
        } else {
            v = inflater.inflate(com.dravenex.sl2_bb.R.layout.onboarding_layout, container, false);
            bindSecondScreenViews(v);
            fillSecondScreen(screen);
        }
        // The page is added to the container and returned as its own key, which isViewFromObject
        // matches by identity and destroyItem removes.
        container.addView(v);

        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
