/*
 * Shows the user's credit dashboard: the score and rating, the report dates, the bureau branding
 * and a list of alerts, with buttons to open the credit report or order a new one. onCreateView
 * hides the main view and requests the dashboard. onDashboardView fills the score area and, when
 * there is a rating and a score other than "0", requests the alerts. onDashboardAlerts then sizes
 * the alert list and ends loading. All requests share the ECCAPIResponseIdentity callback built in
 * onCreate, and failures arrive in onAPIActionCallback or onAPIErrorCallback.
 */
package com.ralviria.econocheck.fragments.identity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.ralviria.api.EconocheckAPI;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.RSBitmapCache;
import com.ralviria.api.model.ECCActionView;
import com.ralviria.api.model.ECCAlertView;
import com.ralviria.api.model.ECCDashboardView;
import com.ralviria.api.response.ECCAPIResponseIdentity;
import com.ralviria.api.response.ECCAPIResponseIdentityI;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.adapters.DashboardAlertsAdapter;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.util.RSIntentUtil;
import com.ralviria.econocheck.view.ECCApplication;
import com.ralviria.econocheck.view.WebViewActivity;

import java.util.ArrayList;

public class IdentityDashboardFragment extends Fragment implements ECCAPIResponseIdentityI    {

    private ECCAPIResponseIdentity callback;
    private DashboardAlertsAdapter adapter;

    private ScrollView mainView;
    private TextView dashboardEmpty;
    private ProgressBar initialLoad;

    private RSNetworkImageView providerLogo;
    private FrameLayout creditScoreLayout;
    private ImageView creditScale;
    private TextView creditRating;
    private TextView creditScore;
    private TextView ceditUpdated;
    private TextView ceditUpdatedNext;
    private FrameLayout brandingView;
    private RSNetworkImageView brandingLogo;
    private TextView brandingName;
    private Button viewReportButton;
    private Button updateReportButton;

    private TextView alertTitle;
    private TextView alertCount;
    private ListView alertList;

    /**
     * The last dashboard received. onViewCreditReport reads its creditReportId, so this field is
     * null until onDashboardView has run.
     */
    private ECCDashboardView currentDataObject;

    ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callback = new ECCAPIResponseIdentity(this);
        RSBitmapCache imageCache  = new RSBitmapCache();
        // Each fragment instance builds its own bitmap cache on the app's shared request queue.
        // They serve the provider, branding and bureau logos.
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.identity_fragment_dashboard, container, false);

        mainView = (ScrollView)view.findViewById(R.id.dashboard_main_view);
        dashboardEmpty = (TextView)view.findViewById(R.id.dashboard_empty);

        providerLogo = (RSNetworkImageView)view.findViewById(R.id.provider_logo);
        // The current user's brand logo decides whether the provider logo shows. When there is
        // one, tapping it opens the user's brandURL.
        String brandLogo = ECCApplication.getCurrentUser().brandLogo;
        if(brandLogo == null || brandLogo.isEmpty()) {

            providerLogo.setVisibility(View.GONE);

        } else {

            providerLogo.setImageUrl(brandLogo, imageLoader);
            providerLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBrandingInteraction(v);
                }
            });

        }

        creditScoreLayout = (FrameLayout)view.findViewById(R.id.credit_score_view);
        creditScale = (ImageView)view.findViewById(R.id.credit_scale);
        creditScore = (TextView)view.findViewById(R.id.credit_score);
        creditScore = (TextView)view.findViewById(R.id.credit_score);
        creditRating = (TextView)view.findViewById(R.id.credit_rating);
        ceditUpdated = (TextView)view.findViewById(R.id.credit_updated);
        ceditUpdatedNext = (TextView)view.findViewById(R.id.credit_updated_next);

        brandingView = (FrameLayout)view.findViewById(R.id.branding_view);
        brandingLogo = (RSNetworkImageView)view.findViewById(R.id.branding_logo);
        brandingName = (TextView)view.findViewById(R.id.branding_name);

        viewReportButton = (Button)view.findViewById(R.id.view_report);
        viewReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewCreditReport(v);
            }
        });

        updateReportButton = (Button)view.findViewById(R.id.update_report);
        updateReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrderNewCreditReport(v);
            }
        });

        alertTitle = (TextView)view.findViewById(R.id.alert_title);
        alertCount = (TextView)view.findViewById(R.id.alert_count);

        alertList = (ListView)view.findViewById(R.id.alert_list);
        initialLoad = (ProgressBar)view.findViewById(R.id.initial_load_dashboard);

        ArrayList<Object> alerts = new ArrayList<Object>();
        adapter = new DashboardAlertsAdapter(getActivity(), R.layout.dashboard_adapter_alert, alerts);
        alertList.setAdapter(adapter);

        // Only the progress bar is visible until the dashboard answer decides between the main
        // view and the empty text.
        mainView.setVisibility(View.GONE);
        dashboardEmpty.setVisibility(View.GONE);
        initialLoad.setVisibility(View.VISIBLE);

        EconocheckAPI.getInstance().getIdentityDashboard(callback);

        return view;

    }

    public void onBrandingInteraction(View v) {

        // The brand URL is opened by any app that can handle it; if none can, a toast is shown.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ECCApplication.getCurrentUser().brandURL));
        if (!RSIntentUtil.startIfHandled(getActivity(), browserIntent)) {
            Toast.makeText(ECCApplication.getAppContext(), "No app can open this link", Toast.LENGTH_SHORT).show();
        }

    }

    public void onViewCreditReport(View v) {

        // The progress bar stays up until onCreditReport or an action or error callback hides it.
        initialLoad.setVisibility(View.VISIBLE);
        EconocheckAPI.getInstance().getCreditReport(currentDataObject.creditReportId, callback);

    }

    public void onOrderNewCreditReport(View v){

        initialLoad.setVisibility(View.VISIBLE);
        // The confirmation dialog waits for the response: onNewCreditReport shows it and reloads
        // the dashboard.
        EconocheckAPI.getInstance().getNewCreditReport(callback);

    }

    @Override
    public void onCreditReport(String reportURL) {

        // The screen may have been left before the answer came
        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent(ECCApplication.getAppContext(), WebViewActivity.class);
        intent.putExtra("webURL", reportURL);
        intent.putExtra("pageTitle", "Credit Report");
        startActivity(intent);
        // The report screen slides in with the app's left-side animations.
        getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);

        initialLoad.setVisibility(View.GONE);

    }

    @Override
    public void onNewCreditReport(String message) {

        // The screen may have been left before the answer came
        if (getActivity() == null) {
            return;
        }

        // A dialog needs an activity context to be shown
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Credit Report Updated");
        alertDialog.setMessage("Your Credit Report has been updated and is now available.");

        // The button only closes the dialog.
        alertDialog.setButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();

        // Reloading the dashboard brings in the new report's score and dates, and requests the
        // alerts again.
        EconocheckAPI.getInstance().getIdentityDashboard(callback);

    }

    @Override
    public void onDashboardView(ECCDashboardView dashboardView) {

        currentDataObject = dashboardView;

        // For example, rating "Good" with score "0" counts as having no report and shows the empty
        // text. Any rating with score "712" fills the dashboard. A null score with a rating set
        // also takes this branch.
        if (dashboardView.rating != null && !"0".equalsIgnoreCase(dashboardView.score)) {

            creditRating.setText(dashboardView.rating);
            creditScore.setText(dashboardView.score);

            ceditUpdated.setText(dashboardView.lastReportPulledDate);
            ceditUpdatedNext.setText(dashboardView.nextReportAvailable);

            brandingName.setText("Provided By");
            brandingLogo.setImageUrl(dashboardView.bureauLogo, imageLoader);

            // A rating with a null or empty score hides the whole score area.
            if (dashboardView.score == null || dashboardView.score.isEmpty()) {

                creditScoreLayout.setVisibility(View.GONE);

            } else {

                // The score picks one of five scale images and background colours. For example,
                // 712 falls in the 700 to 749 band, so it gets credit_scale_4 and its matching
                // colour.
                int score = Integer.parseInt(dashboardView.score);

                //Below 580
                if (score < 580) {

                    creditScale.setImageResource(R.drawable.credit_scale_1);
                    creditScoreLayout.setBackgroundColor(Color.parseColor("#9E070F"));

                } else if (score < 640) {

                    //580 - 639
                    creditScale.setImageResource(R.drawable.credit_scale_2);
                    creditScoreLayout.setBackgroundColor(Color.parseColor("#CB5034"));

                } else if (score < 700) {

                    //640 - 699
                    creditScale.setImageResource(R.drawable.credit_scale_3);
                    creditScoreLayout.setBackgroundColor(Color.parseColor("#F2CF48"));

                } else if (score < 750) {

                    //700 - 749
                    creditScale.setImageResource(R.drawable.credit_scale_4);
                    creditScoreLayout.setBackgroundColor(Color.parseColor("#B6CF74"));

                } else {

                    //750 and above
                    creditScale.setImageResource(R.drawable.credit_scale_5);
                    creditScoreLayout.setBackgroundColor(Color.parseColor("#93C03A"));

                }

                creditScoreLayout.invalidate();

            }

            // Nothing here shows the button again, so a false or missing reportAvailable hides it
            // for the life of this view.
            if(!Boolean.TRUE.equals(dashboardView.reportAvailable)){
                updateReportButton.setVisibility(View.GONE);
            }

            //Get and load the Alerts Object
            EconocheckAPI.getInstance().getIdentityAlerts(callback);

            mainView.setVisibility(View.VISIBLE);

        } else {

            // With no rating or a score of "0", the main view stays hidden, no alerts are
            // requested, and loading ends here.
            dashboardEmpty.setVisibility(View.VISIBLE);
            initialLoad.setVisibility(View.GONE);

        }
    }

    @Override
    public void onDashboardAlerts(ArrayList<ECCAlertView> alerts) {

        alertTitle.setText("Alerts");
        // A null or empty alert list shows a count of 0 and hides the list.
        if(alerts == null || alerts.size() == 0) {

            alertCount.setText("0");
            alertList.setVisibility(View.GONE);

        } else {

            alertCount.setText(Integer.toString(alerts.size()));
            ViewGroup.LayoutParams lp = alertList.getLayoutParams();
            // The list gets a height of 160 pixels per alert, so 3 alerts give a height of 480.
            lp.height = alerts.size() * 160;
            alertList.setLayoutParams(lp);
            alertList.setVisibility(View.VISIBLE);

        }

        // The adapter receives the list even when it is null or empty.
        adapter.processAlerts(alerts);
        // Scrolls back to the top once the alerts are filled in.
        mainView.smoothScrollTo(0, 0);
        initialLoad.setVisibility(View.GONE);

    }

    /**
     * Left empty, so this answer changes nothing on screen.
     */
    @Override
    public void onAlertView(String message) { }

    /**
     * Shows the server message and stops the loading indicator, but leaves mainView as it is.
     */
    @Override
    public void onAPIActionCallback(ECCActionView message) {

        dashboardEmpty.setVisibility(View.VISIBLE);
        dashboardEmpty.setText(message.userMessage);
        initialLoad.setVisibility(View.GONE);

    }

    @Override
    public void onAPIErrorCallback(String message) {

        // The main view stays as it was, and the message is shown as a short toast.
        initialLoad.setVisibility(View.GONE);
        Toast.makeText(ECCApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
        initialLoad.setVisibility(View.GONE);

    }
}
