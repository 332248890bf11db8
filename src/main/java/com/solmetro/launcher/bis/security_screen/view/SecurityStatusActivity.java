/*
 * Screen showing the current security status and report details. onCreate binds the views and
 * paints the presenter's current status and report. Between onStart and onStop the activity is
 * registered with the presenter, and each status change repaints the header, the toolbar icon and
 * the report list. The start and stop hooks also post visibility events on the event bus.
 */
package com.solmetro.launcher.bis.security_screen.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.gd.GDAndroid;
import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.model.SecurityReport;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.bissecurity.BisStatusProvider;
import com.solmetro.launcher.bissecurity.BisStatusProviderFactory;
import com.solmetro.launcher.risk.RiskItemList;
import com.solmetro.launcher.risk.RiskListener;
import com.solmetro.launcher.risk.RiskResources;
import com.solmetro.launcher.risk.ui.RiskAdapter;
import com.solmetro.launcher.util.EventBus;
import com.solmetro.launcher.util.GdServiceUtils;

public class SecurityStatusActivity extends AppCompatActivity
    implements BisStatusProvider.StatusListener, RiskListener {
  @NonNull
  private final BisStatusProvider presenter = BisStatusProviderFactory.create();
  private final RiskAdapter adapter = new RiskAdapter(this);
  private View statusView;
  private TextView titleView;
  private SecurityStatusToolbar toolbar;

  /**
   * Static helper so callers can open this screen from any activity.
   */
  public static void launch(Activity activity) {
    activity.startActivity(new Intent(activity, SecurityStatusActivity.class));
  }

  private void initToolbar() {
    toolbar = findViewById(R.id.toolbar);
    toolbar.setOnBackClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  private void showReport(@Nullable SecurityReport report) {
    adapter.setItems(RiskItemList.fromReport(report));
  }

  private void initRecycler() {
    RecyclerView recyclerView = findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
  }

  /**
   * Requires initToolbar and the view lookups in onCreate to have run first, since it uses
   * toolbar, statusView and titleView.
   */
  private void updateStatusUi(@NonNull SecurityStatus status) {
    toolbar.setSecurityStatus(status);
    statusView.setBackgroundColor(ContextCompat.getColor(this, RiskResources.getStatusColor(status)));
    titleView.setText(RiskResources.getStatusMessage(status));
  }

  @Override
  public void onReportClicked(@NonNull String link) {
    GdServiceUtils.openUrlInBrowser(link, this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GDAndroid.getInstance().activityInit(this);
    setContentView(R.layout.activity_security_status);
    statusView = findViewById(R.id.statusShape);
    titleView = findViewById(R.id.shapeTitleTV);
    initToolbar();
    initRecycler();
    // Paints the state known at creation. Later changes arrive only through onStatusChanged, while
    // the activity is registered between onStart and onStop.
    updateStatusUi(presenter.getStatus());
    showReport(presenter.getDetails());
    // Resets the scroll position to the top after the content is filled in.
    findViewById(R.id.scrollView).scrollTo(0,0);
  }

  @Override
  protected void onStart() {
    super.onStart();
    EventBus.post(true, "launchpad_activity_visibility_change");
    // register this activity for status updates from the presenter
    presenter.addListener(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // stop receiving status updates from the presenter
    presenter.removeListener(this);
    // The hidden event is skipped in multi-window mode, so listeners keep the visible state posted
    // in onStart.
    if(!isInMultiWindowMode()){
      EventBus.post(false, "launchpad_activity_visibility_change");
    }
  }

  @Override
  public void onStatusChanged(@NonNull SecurityStatus status) {
    updateStatusUi(status);
    // The report is fetched again from the presenter, because the callback carries only the
    // status.
    showReport(presenter.getDetails());
  }
}
