/*
 * Shows up to three recommended apps passed in through the fragment arguments. Before showing them
 * it orders them by a per-app count kept in shared preferences. Tapping a row opens the installed
 * app or its Play Store page. onViewCreated builds the adapter before loadApps fills it, so that
 * order is required. Each tap raises the stored count, and analytics events record which apps were
 * displayed, opened or sent to install.
 */
package promo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class RecommendedAppsFragment extends Fragment {
    private ArrayList<RecommendedApp> apps = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecommendedAppsAdapter adapter;

    private void loadApps(Bundle arguments) {
        if (arguments == null) {
            return;
        }
        // Replaces the field with the full list from newInstance; the tap handler indexes this
        // full sorted list, which lines up with the rows because the adapter gets its first three
        // entries.
        apps = (ArrayList<RecommendedApp>) arguments.getSerializable("key_promo_list");
        ArrayList<RecommendedApp> appList = new ArrayList<>();

        for (RecommendedApp app : apps) {
            // Overwrites each record's priority with the stored count, so the sort uses
            // device-local counts.
            app.setPriority(syncPriority(app));
        }

        // When either app is installed, an uninstalled app sorts before an installed one;
        // otherwise, and within each group, lower priority comes first. E.g. uninstalled A with
        // priority 5 precedes installed B with priority 1, and two installed apps with priorities
        // 2 and 4 keep that order.
        Collections.sort(apps, new Comparator<RecommendedApp>() {
            @Override
            public int compare(RecommendedApp app1, RecommendedApp app2) {
                if (isInstalled(getActivity(), app1.getPackageName())
                        || isInstalled(getActivity(), app2.getPackageName())) {
                    if (!isInstalled(getActivity(), app1.getPackageName())) {
                        return -1;
                    }
                    if (!isInstalled(getActivity(), app2.getPackageName())) {
                        return 1;
                    }
                    return app1.getPriority() - app2.getPriority();
                } else {
                    return app1.getPriority() - app2.getPriority();
                }
            }
        });

        // Takes at most the first three sorted apps and logs a displayed event for each; a shorter
        // list simply gives fewer rows.
        for (int i = 0; i < 3 && i < apps.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putString("displayed", buildReferrer(apps.get(i).getPackageName()));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("AVM_RECOMMENDED_APPS_EVENT", bundle);
            appList.add(apps.get(i));
        }

        adapter.setApps(appList);
    }

    /**
     * Lowercases the name and turns every non-alphanumeric character into an underscore, e.g.
     * "org.Example.app" gives "refer_org_example_app"; null gives "refer_null".
     */
    private String buildReferrer(String packageName) {
        if (packageName == null) {
            return "refer_null";
        }
        String lowerCase = packageName.toLowerCase(Locale.US);
        return "refer_" + lowerCase.replaceAll("[^a-zA-Z0-9]", "_");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("app_promo_shared_pref", 0);
    }

    /**
     * Returns the stored count for the app. If the stored version (0 when absent) differs from the
     * record's version, it first stores the record's version and priority. E.g. stored version 2
     * and record version 3 with priority 7 makes the stored count 7. A record with version 0 and
     * nothing stored keeps count 0.
     */
    private int syncPriority(RecommendedApp app) {
        SharedPreferences sharedPreferences = getPreferences(getContext());
        int version = sharedPreferences.getInt(versionKey(app.getPackageName()), 0);
        if (app.getVersion() != version) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt(versionKey(app.getPackageName()), app.getVersion());
            edit.putInt(priorityKey(app.getPackageName()), app.getPriority());
            // commit writes synchronously, so the read on the return line sees the new values.
            edit.commit();
        }
        return sharedPreferences.getInt(priorityKey(app.getPackageName()), 0);
    }

    private String versionKey(String packageName) {
        return packageName + "_version";
    }

    /**
     * Adds one to the stored count; since lower counts sort first, a tapped app moves later on the
     * next load.
     */
    private void incrementLaunchCount(String packageName) {
        SharedPreferences sharedPreferences = getPreferences(getContext());
        int priority = sharedPreferences.getInt(priorityKey(packageName), 0) + 1;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(priorityKey(packageName), priority);
        edit.commit();
    }

    private void setupViews(View fragmentView) {
        this.recyclerView = fragmentView.findViewById(ViewIds.recyclerView);
        this.adapter = new RecommendedAppsAdapter();
        adapter.setOnAppClickListener(new RecommendedAppsAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(ArrayList<RecommendedApp> apps, int position) {
                try {
                    // Indexes the fragment's full sorted list by row position; any exception here,
                    // including from the launch, is dropped silently.
                    incrementLaunchCount(RecommendedAppsFragment.this.apps.get(position).getPackageName());
                    // Passing false lets installed apps be launched instead of sent to the store.
                    openOrInstall(getActivity(), RecommendedAppsFragment.this.apps.get(position).getPackageName(), false);
                } catch (Exception e) {
                }
            }
        });
        this.recyclerView.setAdapter(this.adapter);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Only a not-found error counts as not installed; any other exception propagates to
            // the caller.
            context.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static RecommendedAppsFragment newInstance(ArrayList<RecommendedApp> list) {
        RecommendedAppsFragment fragment = new RecommendedAppsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_promo_list", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    private static void launchApp(Context context, String packageName) {
        try {
            // Security errors show a toast, and any other failure, such as a package without a
            // launch intent, is only printed.
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (SecurityException e) {
            Toast.makeText(context, context.getString(StringIds.errorMessage), Toast.LENGTH_SHORT).show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(LayoutIds.fragmentLayout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view-bound references once the view is gone; setupViews recreates them on the next
        // onViewCreated.
        this.adapter = null;
        this.recyclerView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle arguments) {
        super.onViewCreated(view, arguments);
        setupViews(view);
        // Uses the fragment arguments from newInstance, not the saved-state bundle this method
        // receives.
        loadApps(getArguments());
    }

    /**
     * Goes to the Play Store page with an install event when isBuildRef is true or the package is
     * missing; otherwise logs an open event and launches the app.
     */
    private void openOrInstall(Context context, String packageName, boolean isBuildRef) {
        if (isBuildRef || !isInstalled(context, packageName)) {
            Bundle bundle = new Bundle();
            bundle.putString("install", buildReferrer(packageName));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("AVM_RECOMMENDED_APPS_EVENT", bundle);
            try {
                String uri =
                    "https://play.google.com/store/apps/details?id="
                        + packageName
                        + "&referrer="
                        + Uri.encode("utm_source="
                        + context.getApplicationContext().getPackageName()
                        + "&utm_campaign=" + "recommended-apps");

                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                intent.setFlags(268468224);
                context.startActivity(intent);
                return;
            } catch (SecurityException e) {
                Toast.makeText(context, context.getString(StringIds.errorMessage), Toast.LENGTH_SHORT).show();
                return;
            } catch (ActivityNotFoundException e2) {
                // With no activity able to show the link, the tap does nothing.
                return;
            }
        }
        Bundle bundle2 = new Bundle();
        bundle2.putString("open", buildReferrer(packageName));
        FirebaseAnalytics.getInstance(getActivity()).logEvent("AVM_RECOMMENDED_APPS_EVENT", bundle2);
        launchApp(context, packageName);
    }

    private String priorityKey(String packageName) {
        return packageName + "_priority";
    }
}
