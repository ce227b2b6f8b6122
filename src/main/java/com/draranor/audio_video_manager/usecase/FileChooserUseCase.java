/*
 * Opens a media file in another app, launching a preferred player directly when one is installed
 * and otherwise offering a bottom-sheet picker. showChooser saves the context, uri and type, shows
 * a SharePickerView in a dialog and calls queryOptions, which asks the PackageManager for every
 * activity that can view the file. If one of five recommended packages is among them, the
 * highest-ranked one goes straight to onTargetSelected; otherwise the picker gets the other apps
 * plus placeholder entries for four recommended packages. onTargetSelected, which also receives
 * the user's pick from the view, closes the dialog and then either offers to install a missing app
 * or starts an explicit view intent.
 */
package com.draranor.audio_video_manager.usecase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.batch_processing.usecase.ConfirmCallback;
import com.draranor.audio_video_manager.utilities.Utilities;

import app.share.SharePickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileChooserUseCase implements SharePickerView.ShareListener{

  /**
   * Both are set by showChooser and used by onTargetSelected, so showChooser must run before any
   * selection.
   */
  private AlertDialog alertDialog;
  private SharePickerView viewMvc;

  private Context context;
  private Intent mIntent;
  private Uri fileUri;
  private String mimeType;

  /**
   * Package names compared with each activity's package in queryOptions and used to build
   * placeholder entries.
   */
  String vlcPackage = "org.videolan.vlc";
  String mxPlayerPackage = "com.mxtech.videoplayer.ad";
  String mxProPackage = "com.mxtech.videoplayer.pro";
  String kmPlayerPackage = "com.kmplayer";
  String videoPlayerPackage = "video.player.videoplayer";

  public interface Listener{
    void onQueryFinished(
            final PackageManager pm, final Intent intent,
            final List<ResolveInfo> otherApps, final List<ResolveInfo> recommendedApps);

    void onRecommendedAppInstalled(final PackageManager pm, final ResolveInfo recommendedApp);
  }


  /**
   * Ranks the five recommended packages from 5 down to 2, with videoPlayerPackage and any other
   * package at 1. Example: if packages ranked 4 and 3 can both open the file, queryOptions keeps
   * the one ranked 4.
   */
  private int getAppPriority(String pkg){
    if( pkg.equals(mxProPackage))
      return 5;
    if( pkg.equals(vlcPackage))
      return 4;
    else if (pkg.equals(mxPlayerPackage))
      return 3;
    else if (pkg.equals(kmPlayerPackage))
      return 2;
    return 1;
  }

  /**
   * Uses the same action, flag and data as the launch intent in onTargetSelected, so every result
   * here is an activity that can open this file.
   */
  private List<ResolveInfo> getLaunchAbleResolveInfo(final PackageManager pm, Uri fileUri, String mimeType){
    final Intent intent = new Intent();
    intent.setAction(android.content.Intent.ACTION_VIEW);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.setDataAndType(fileUri, mimeType);
    return pm.queryIntentActivities(intent, 0 );
  }

  private Map<String, ResolveInfo> getRecommendedApps(){
    Map<String, ResolveInfo> recommendedApps = new HashMap<>();
    recommendedApps.put(kmPlayerPackage, getResolveInfo(kmPlayerPackage));
    recommendedApps.put(videoPlayerPackage, getResolveInfo(videoPlayerPackage));
    recommendedApps.put(vlcPackage, getResolveInfo(vlcPackage));
    recommendedApps.put(mxPlayerPackage, getResolveInfo(mxPlayerPackage));
    return  recommendedApps;
  }
  /**
   * Builds a placeholder for a package that may not be installed. It has no activityInfo, only an
   * icon, a label resource and resolvePackageName, which onTargetSelected and the grid adapter fall
   * back on.
   */
  private ResolveInfo getResolveInfo(String pkg){

    ResolveInfo recommendedApp = new ResolveInfo();
    if(pkg.equals(vlcPackage)){
      recommendedApp.icon = R.drawable.vlc_player_icon;
      recommendedApp.labelRes = R.string.vlc_player;
    }else if(pkg.equals(mxPlayerPackage)){
      recommendedApp.icon = R.drawable.mx_player_icon;
      recommendedApp.labelRes = R.string.mx_player;
    }else if(pkg.equals(kmPlayerPackage)){
      recommendedApp.icon = R.drawable.kmp_player_icon;
      recommendedApp.labelRes = R.string.kmp_player;
    }else if(pkg.equals(videoPlayerPackage)){
      recommendedApp.icon = R.drawable.video_player_icon;
      recommendedApp.labelRes = R.string.video_player;
    }
    // resolvePackageName is the only place the package name is kept, since activityInfo stays
    // null.
    recommendedApp.resolvePackageName = pkg;
    return recommendedApp;
  }

  /**
   * Runs the same query as queryOptions again and returns the first activity from pkg, or null
   * when none of its activities can view the file.
   */
  private ResolveInfo getResolveInfoFromLaunchAble(String pkg){
    final List<ResolveInfo> resolveInfoList = getLaunchAbleResolveInfo(
            context.getPackageManager(), fileUri, mimeType
    );
    for (ResolveInfo ri : resolveInfoList) {
      if(ri.activityInfo.packageName.equals(pkg))
        return ri;
    }
    return null;
  }


  private boolean isRecommendedApp(String pkg){
    return pkg.equals(vlcPackage) ||  pkg.equals(mxPlayerPackage) || pkg.equals(kmPlayerPackage) || pkg.equals(videoPlayerPackage) || pkg.equals(mxProPackage);
  }


  @Override
  public void onTargetSelected(PackageManager pm, ResolveInfo ri) {

    // The listener is removed and the dialog closed before any early return below, so every
    // outcome ends with the picker closed.
    viewMvc.removeListener(this);
    alertDialog.dismiss();
    String pkg = null;
    ActivityInfo activityInfo = null;
    // A placeholder has a null activityInfo, so reading its applicationInfo throws and the package
    // name comes from resolvePackageName instead.
    try{
      activityInfo = ri.activityInfo;
      pkg = activityInfo.applicationInfo.packageName;
    }catch (Exception e){
      pkg = ri.resolvePackageName;
    }

    String appName = null;
    try{
      // For a placeholder, a throwing loadLabel falls back to the label resource set in
      // getResolveInfo.
      appName = String.valueOf(ri.loadLabel(pm));
    }catch (Exception e){
      appName = context.getString(ri.labelRes);
    }

    String title = null;
    String message = null;

    // When the package is not on the device, nothing is launched; a warning dialog is shown whose
    // confirm button calls takeUserToTheAppOrStroe with the package.
    if (!Utilities.isInstalled(context, pkg)){
      title = context.getString(R.string.install_app_name, appName);
      message = context.getString(R.string.player_not_install_msg, appName);

      // The anonymous callback can only capture an effectively final local, and pkg is reassigned
      // above.
      String finalPkg = pkg;
      Utilities.showWarningDialog(context, title, message, new ConfirmCallback() {
        @Override
        public void onConfirm() {
          Utilities.takeUserToTheAppOrStroe(context, finalPkg);
        }

        @Override
        public void onCancel() {
        }
      });
      return;

    }

    // An installed app picked through a placeholder still has no activity; the view query supplies
    // one, or a toast reports that the file cannot be played.
    if(activityInfo == null){
      ResolveInfo resolveInfo = getResolveInfoFromLaunchAble(pkg);
      if(resolveInfo == null){
        Utilities.showToast(context, context.getString(R.string.error_playing_file), Toast.LENGTH_SHORT);
        return;
      }else{
        activityInfo = resolveInfo.activityInfo;
      }
    }
    mIntent = new Intent();
    mIntent.setAction(android.content.Intent.ACTION_VIEW);
    mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    mIntent.setDataAndType(fileUri, mimeType);
    // The explicit component sends the intent straight to the chosen activity, without the system
    // chooser.
    final ComponentName cn = new ComponentName(activityInfo.applicationInfo.packageName,
            activityInfo.name);
    mIntent.setComponent(cn);

    context.startActivity(mIntent);
  }



  public void queryOptions(Context context, Uri fileUri, String mimeType, Listener listener){

    final PackageManager pm = context.getPackageManager();
    final List<ResolveInfo> infoList = getLaunchAbleResolveInfo(pm, fileUri, mimeType);

    List<ResolveInfo> otherApps = new ArrayList<>();
    List<ResolveInfo> recommendedApps = new ArrayList<>();

    // Starts at 0 so the first recommended match, ranked at least 1, always replaces it; later
    // matches replace it only with a strictly higher rank. Example: a match ranked 4 followed by
    // one ranked 5 ends with the 5.
    int recommendedAppPriority = 0;
    ResolveInfo recommendedAppInfo = null;

    for (ResolveInfo info : infoList) {
      String pkg = info.activityInfo.packageName;
      // Recommended matches never go into otherApps, so lower-ranked ones are dropped rather than
      // listed.
      if(isRecommendedApp(pkg)){
        int packagePriorty = getAppPriority(pkg);
        if( packagePriorty > recommendedAppPriority){
          recommendedAppPriority = packagePriorty;
          recommendedAppInfo = info;
        }
      }else{
        otherApps.add(info);
      }
    }
    // A found match bypasses the picker list and hands the callback a real entry with
    // activityInfo.
    if(recommendedAppInfo !=null){
      listener.onRecommendedAppInstalled(pm, recommendedAppInfo);
    }else{
      // These placeholders have no activityInfo, so picking one goes through the install check in
      // onTargetSelected.
      recommendedApps.add(getResolveInfo(vlcPackage));
      recommendedApps.add(getResolveInfo(mxPlayerPackage));
      recommendedApps.add(getResolveInfo(kmPlayerPackage));
      recommendedApps.add(getResolveInfo(videoPlayerPackage));
      if(listener != null)
        listener.onQueryFinished(pm, null, otherApps, recommendedApps);
    }



  }

  /**
   * Stores the context, uri and type for onTargetSelected. The dialog is shown before the query
   * result is known.
   */
  public void showChooser(Context context, Uri fileUri, String mimeType){
    this.context = context;
    this.fileUri = fileUri;
    this.mimeType = mimeType;

    viewMvc = new SharePickerView(context);
    viewMvc.addListener(this);
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FullScreenDialog);
    builder.setView(viewMvc.getRootView());

    builder.setCancelable(true);
    alertDialog = builder.create();

    WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    alertDialog.getWindow().setGravity(Gravity.BOTTOM);
    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DF0C0909")));
    alertDialog.show();

    this.queryOptions(context, fileUri, mimeType, new Listener() {
      @Override
      public void onQueryFinished(PackageManager pm, Intent intent, List<ResolveInfo> otherApps, List<ResolveInfo> recommendedApps) {

        // For an audio type such as "audio/mpeg" the placeholders are dropped and only installed
        // apps that can view the file are listed.
        if(mimeType.contains("audio")){
          recommendedApps.clear();
        }

        // With nothing to list, the dialog already shown is closed and a toast appears instead.
        if(recommendedApps.isEmpty() && otherApps.isEmpty()){
          Utilities.showToast(context, context.getString(R.string.no_apps_found_msg), Toast.LENGTH_SHORT);
          alertDialog.dismiss();
          return;
        }

        viewMvc.showResults(pm, otherApps, recommendedApps);

      }

      @Override
      public void onRecommendedAppInstalled(PackageManager pm, ResolveInfo recommendedApp) {
        // A top-ranked installed player is opened at once, which also closes the dialog shown
        // above.
        onTargetSelected(pm, recommendedApp);
      }
    });
  }
}
