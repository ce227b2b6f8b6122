/*
 * Lists the jobs of BatchManager and keeps the rows current while the screen is started. The
 * adapter gets BatchManager's own list, and a receiver registered in onStart turns the service's
 * broadcasts into either a single row update or a full refresh. Row buttons call back here.
 * Finished jobs can be played, shared or deleted with their output. Queued or finished jobs are
 * dropped from the queue, and the running job is cancelled through a broadcast to the service.
 * Each change to the queue goes to BatchManager first, is saved with saveBatch, and is then
 * followed by refresh so the list and the empty text agree.
 */
package com.draranor.audio_video_manager.batch_processing.batchlistscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.activity.MediaPickerActivity;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import java.io.File;
import java.util.ArrayList;

import app.util.AppUtils;

/**
 * The batch queue: queued, running and finished jobs, refreshed from BatchProcessingService's
 * broadcasts.
 */
public class BatchListActivity extends AppCompatActivity implements BatchListAdapter.BatchItemListener {
    private BatchListAdapter adapter;
    private TextView emptyText;

    /**
     * Only receives while the activity is started; onStart registers it and onStop removes it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress only changes the running row; a job starting or ending may change any.
            int index = adapter.indexOfProcess(BatchManager.getInstance().getCurrentBatch());
            // index is -1 when no job runs or the running job has no row here, so progress then
            // falls back to a full refresh.
            if ("UPDATE_PROGRESS".equals(intent.getAction()) && index >= 0) {
                adapter.notifyItemChanged(index);
            } else {
                refresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_list);
        setTitle(R.string.batch_list_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        emptyText = findViewById(R.id.batch_empty_text);
        RecyclerView list = findViewById(R.id.batch_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BatchListAdapter(this, this);
        // Passes the list object BatchManager keeps itself, so jobs added or removed there show up
        // on the next refresh.
        adapter.setItems(BatchManager.getInstance().getProcesses());
        list.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("NEW_CONVERSION");
        filter.addAction("UPDATE_PROGRESS");
        filter.addAction("PROCESS_COMPLETE");
        // RECEIVER_NOT_EXPORTED accepts only this app's broadcasts; the service sets its package
        // on each intent so they are delivered here.
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // Broadcasts sent while the screen was stopped were not received, so the list is rebuilt
        // once on each start.
        refresh();
    }

    @Override
    protected void onStop() {
        // Paired with the registration in onStart, so each start/stop cycle registers and removes
        // the receiver exactly once.
        unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void refresh() {
        adapter.refresh();
        // The empty text is shown exactly when the adapter has no rows after the refresh.
        emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private String mimeTypeOf(ProcessingInfo info) {
        // Falls back to the wildcard type when none is known for the output path, so a viewer or
        // share target can still be offered.
        String mimeType = AppUtils.getMimeType(info.getOutputPath());
        return mimeType != null ? mimeType : "*/*";
    }

    private Uri outputUriOf(ProcessingInfo info) {
        // Prefers the uri stored with the job; otherwise one is built from the output path through
        // AppUtils.getFileUri.
        return info.getOutputUri() != null ? info.getOutputUri()
                : AppUtils.getFileUri(this, new File(info.getOutputPath()));
    }

    private void openPicker(ProcessorsFactory.ProcessorType type) {
        // REQUESTED_FOR tells the picker which tool the chosen files are for.
        startActivity(new Intent(this, MediaPickerActivity.class).putExtra("REQUESTED_FOR", type));
    }

    // No native ad is shown in the list, so its slot stays hidden.
    @Override
    public void onPanelExpand(LinearLayout adContainer) {
        adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onSettingsClick() {
        // The settings and action buttons both open the same purchase page with the same product
        // and argument.
        AppUtils.showPurchasePage(this, "remove_ad", 2);
    }

    @Override
    public void onActionButton() {
        AppUtils.showPurchasePage(this, "remove_ad", 2);
    }

    /**
     * The open row of a finished job is labelled with the Audio Converter: it opens that tool.
     */
    @Override
    public void onOpenItem(BatchProcess batchProcess) {
        openPicker(ProcessorsFactory.ProcessorType.AUDIO_CONVERTER);
    }

    /**
     * The play icon of a finished job plays its output.
     */
    @Override
    public void onInfoClick(BatchProcess process) {
        // Only a job that ended SUCCESSFUL has an output to play; a tap on any other job does
        // nothing.
        if (process.getStatusCode() == BatchProcess.StatusCode.SUCCESSFUL) {
            AppUtils.openFileWithViewIntent(this, outputUriOf(process.getProcessingInfo()),
                    mimeTypeOf(process.getProcessingInfo()));
        }
    }

    @Override
    public void onShareClick(ProcessingInfo processingInfo) {
        // shareFiles takes a list, so the single output is wrapped in one.
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(outputUriOf(processingInfo));
        AppUtils.shareFiles(this, uris, mimeTypeOf(processingInfo));
    }

    @Override
    public void onEditProcessor(ProcessingInfo processingInfo, ProcessorsFactory.ProcessorType processorType) {
        openPicker(processorType);
    }

    @Override
    public void onConvertClick(ProcessingInfo processingInfo, ProcessorsFactory.ProcessorType processorType) {
        // Audio tools lead to the Audio Converter picker, and any other tool leads to the Video
        // Converter picker.
        openPicker(AppUtils.isAudioProcessor(processorType)
                ? ProcessorsFactory.ProcessorType.AUDIO_CONVERTER
                : ProcessorsFactory.ProcessorType.VIDEO_CONVERTER);
    }

    /**
     * Deletes the job's output file and drops the job from the list.
     */
    @Override
    public void onDeleteClick(BatchProcess process) {
        // The callback is brought onto the main thread before it touches views. refresh runs even
        // when nothing was deleted, so the row is redrawn either way.
        AppUtils.deleteBatchProcess(this, process, true, (deleted, throwable) -> runOnUiThread(() -> {
            if (deleted) {
                // The job is removed from memory first and then saved, so the batch file no longer
                // lists it.
                BatchManager.getInstance().removeProcess(process);
                BatchManager.getInstance().saveBatch(this);
            }
            refresh();
        }));
    }

    /**
     * Cancels the running job; any other job leaves the list.
     */
    @Override
    public void onRemoveItem(@NonNull BatchProcess process) {
        if (process.getStatusCode() == BatchProcess.StatusCode.RUNNING) {
            // The service's cancel receiver stops the task. The job stays listed, and its
            // CANCELLED state arrives with the PROCESS_COMPLETE broadcast that follows.
            sendBroadcast(new Intent("CANCEL_CONVERSION").setPackage(getPackageName()));
        } else {
            BatchManager.getInstance().removeProcess(process);
            BatchManager.getInstance().saveBatch(this);
            refresh();
        }
    }
}
