/*
 * Runs a queue of BackgroundTask objects on one AsyncTask worker thread and shows their progress
 * on two bars. Ordinary tasks drive the main bar and its percentage, and priority tasks drive the
 * secondary bar. Subclasses queue work with addTask or addPriorityTask and call startTask after
 * initServices has bound the views. The worker drains the queue from the front and publishes
 * counts back to the UI thread, and its return code picks the activity result in onPostExecute.
 * The running flag, the counters and the queue are shared by the UI thread and the worker, and
 * handler2 lets other code push secondary progress as int arrays.
 */
package com.velbevik.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevik.model.BackgroundTask;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.util.LinkedList;

/**
 * Generic Progress Activity, use it to display many types of progress, do your heavy calculation and start
 * Actvity on the mainthread only when result is a success everything goes well
 */
public abstract class AbstractMtripProgressActivity extends AbstractMtripActivity {


    /**
     * Marker in the first slot of a published Integer array; the next two slots are the maximum
     * and the current value for the main bar.
     */
    private static final int LOADING_PROGRESS = -5;
    /**
     * Same layout as LOADING_PROGRESS, but the two values go to the secondary bar.
     */
    private static final int EXECUTE_PROGRESS = -3;

    /**
     * The worker loop reads this on every pass; runTasks sets it true at the start of each run,
     * and cancelProgress and onDestroy set it false.
     */
    protected boolean running = true;

    // Titles at the top
    private String progressTitle = "";
    private String primaryTitle = "";
    private String secondaryTitle = "";

    // Progression bars
    ProgressBar mainBar;
    ProgressBar secondaryBar;

    // Views holding titles
    private TextView mainTitleView;
    TextView primaryTitleView;
    TextView secondaryTextView;
    TextView speedTextView;

    // To display progress, total/completed for main progression, priority/completedPriority for
    // secondary progression
    int totalCount = 0;
    /**
     * addTask and addPriorityTask bump these under the queue lock, but the worker reads and bumps
     * them without taking it.
     */
    int completedCount = 0;
    int priorityCount = 0;
    int completedPriorityCount = 0;

    // Background task queue
    LinkedList<BackgroundTask> taskQueue = new LinkedList<BackgroundTask>();

    /**
     * Created only on the first startTask call; while it is non-null, later calls start nothing,
     * so one instance runs the queue once.
     */
    private AsyncTask<Integer, Integer, Integer> progressTask;

    // Return codes
    private static final int RESULT_EXECUTE_DATA_PROGRESSION = -9;

    /**
     * Shows the window and starts the worker. It must follow initServices, because the worker
     * returns RESULT_CANCELED when secondaryBar is still null. Tasks should already be queued,
     * since an empty queue also gives RESULT_CANCELED.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected final void startTask() {
        setVisible(true);

        if (progressTask == null) {
            progressTask = new AsyncTask() {

                protected final Integer doInBackground(Object[] params) {

                    return runTasks();

                }

                // The -9 code finishes with that same code, RESULT_OK goes through finishWithOk,
                // and RESULT_CANCELED calls clearLocalData, which finishes cancelled; once the
                // activity is finishing, nothing happens.
                protected final void onPostExecute(Object result) {
                    if (!isCancelled() && !isFinishing()) {
                        switch ((Integer) result) {
                            case RESULT_EXECUTE_DATA_PROGRESSION:
                                setResult(RESULT_EXECUTE_DATA_PROGRESSION);
                                finish();
                                break;
                            case RESULT_OK:
                                finishWithOk();
                                break;
                            case RESULT_CANCELED:
                                clearLocalData();
                                break;
                            default:
                                break;
                        }
                    }
                }

                protected final void onProgressUpdate(Object[] params) {
                    if (!isCancelled() && !isFinishing() && mainBar != null && secondaryBar != null) {
                        // Example: {LOADING_PROGRESS, 4, 1} sets the main bar to 1 of 4 and shows
                        // 1/4*100 = 25%. Showing main progress always hides the secondary bar and
                        // its label.
                        switch ((Integer) (params)[0]) {
                            case LOADING_PROGRESS:

                                mainBar.setMax(((Integer[]) params)[1]);
                                mainBar.setProgress(((Integer[]) params)[2]);
                                // The cast truncates, so 1 of 3 gives 33, and anything below 1%
                                // counts as zero and hides the bar and its label.
                                final int progress = (int) (((double) ((Integer[]) params)[2] / (double) ((Integer[]) params)[1]) * 100);
                                primaryTitleView.setText(progress + "%");

                                if (progress == 0) {
                                    mainBar.setVisibility(ProgressBar.GONE);
                                    primaryTitleView.setVisibility(View.GONE);
                                } else {
                                    mainBar.setVisibility(ProgressBar.VISIBLE);
                                    primaryTitleView.setVisibility(View.VISIBLE);
                                }

                                secondaryBar.setVisibility(ProgressBar.INVISIBLE);
                                secondaryTextView.setVisibility(View.INVISIBLE);

                                break;
                            case EXECUTE_PROGRESS:

                                secondaryBar.setMax(((Integer[]) params)[1]);
                                secondaryBar.setProgress(((Integer[]) params)[2]);
                                final int progress2 = (int) (((double) ((Integer[]) params)[2] / (double) ((Integer[]) params)[1]) * 100);
                                if (progress2 == 0) {
                                    secondaryBar.setVisibility(ProgressBar.GONE);
                                    secondaryTextView.setVisibility(View.GONE);
                                } else {
                                    secondaryBar.setVisibility(ProgressBar.VISIBLE);
                                    secondaryTextView.setVisibility(View.VISIBLE);
                                }
                                // The text is set after the visibility switch, so a hidden label
                                // still holds the latest value.
                                secondaryTextView.setText(progress2 + "%");

                                break;
                            default:
                                break;
                        }
                        super.onProgressUpdate(params);
                    }
                };

                protected final void onPreExecute() {
                    if (!isCancelled() && !isFinishing()) {
                        super.onPreExecute();
                    }
                }

                // Runs on the worker thread and returns the code onPostExecute acts on. It gives
                // RESULT_CANCELED when nothing can run, RESULT_OK when every task left enabled
                // set, and otherwise RESULT_EXECUTE_DATA_PROGRESSION, which is also returned when
                // a task throws an Exception.
                private Integer runTasks() {

                    // Each task's enabled flag is ANDed in, so a single false turns the final
                    // result into the error code.
                    boolean status = true;
                    running = true;

                    int result = RESULT_OK;

                    if (!isCancelled() && !isFinishing() && secondaryBar != null && taskQueue != null && !taskQueue.isEmpty()) {

                        try {
                            BackgroundTask task = null;
                            // Publishes 1 done rather than 0 so the main bar shows at once; with 4
                            // tasks queued it reads 25% before any task runs.
                            publishProgress(new Integer[]{LOADING_PROGRESS, totalCount, 1});
                            // The queue lock is held only while a task is taken, so addTask and
                            // addPriorityTask from other threads do not wait for the run to end.
                            // The notify calls they make have no waiter in this loop.
                                // The loop stops when running is cleared by cancelProgress or
                                // onDestroy, or when the queue runs dry.
                                while (running && taskQueue != null && (!isCancelled() || !isFinishing())) {

                                    synchronized (taskQueue) {
                                        // addPriorityTask puts tasks at the front, so priority
                                        // tasks are taken before ordinary ones.
                                        task = taskQueue.pollFirst();
                                    }
                                    if (task == null) {
                                        break;
                                    }
                                    task.run();

                                    status &= task.enabled;

                                    // In this code only addPriorityTask sets task.running, so the
                                    // flag marks a priority task; such tasks advance the secondary
                                    // counters and bar, and ordinary ones advance the main ones.
                                    if (task.running) {
                                        completedPriorityCount++;
                                    } else {
                                        completedCount++;
                                    }

                                    if (task.running) {
                                        publishProgress(new Integer[]{EXECUTE_PROGRESS, priorityCount, completedPriorityCount});
                                    } else if (task.enabled) {
                                        publishProgress(new Integer[]{LOADING_PROGRESS, totalCount, completedCount});
                                    }

                                    // An ordinary task ending with enabled false stops the run at
                                    // once. The main bar jumps to full, the remaining tasks are
                                    // dropped, and since status is already false the result is the
                                    // error code.
                                    if (!task.running && !task.enabled) {

                                        publishProgress(new Integer[]{LOADING_PROGRESS, totalCount, totalCount /*100% in principle*/});
                                        removeTaskQueue();

                                        if (status) {
                                            result = RESULT_OK;

                                        } else {
                                            // something went wrong
                                            result = RESULT_EXECUTE_DATA_PROGRESSION;
                                        }
                                        return result;
                                    }
                                }

                                // Reached when the queue is empty or running was cleared. Dropping
                                // the queue here makes later addTask calls do nothing.
                                removeTaskQueue();

                                if (status) {
                                    result = RESULT_OK;

                                } else {
                                    // something went wrong
                                    result = RESULT_EXECUTE_DATA_PROGRESSION;
                                }
                                return result;
                        } catch (Exception e) {
                            return RESULT_EXECUTE_DATA_PROGRESSION;
                        } catch (Throwable t) {
                            // Errors and other throwables that are not Exceptions are rethrown out
                            // of the worker.
                            throw t;
                        }
                    }
                    // Also returned when the activity is finishing, when secondaryBar is null, or
                    // when the queue is empty or already removed.
                    return RESULT_CANCELED;
                }
            };
            progressTask.execute();
        }
    }

    /**
     * Empties and drops the shared queue while holding its lock. Afterwards addTask and
     * addPriorityTask see null and skip.
     */
    private void removeTaskQueue() {

        if (taskQueue != null) {
            synchronized (taskQueue) {
                if (taskQueue != null) {
                    taskQueue.clear();
                }
                taskQueue = null;
            }
        }
    }

    /**
     * Called when a run succeeds; because it is protected and not final, subclasses can replace
     * what happens before finishing.
     */
    protected void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    public final void addTask(BackgroundTask task) {

        // The field is read once into a local, so the check and the lock use the same object even
        // if removeTaskQueue nulls the field in between.
        final LinkedList<BackgroundTask> queue = taskQueue;
        if (!isFinishing() && queue != null) {
            synchronized (queue) {
                // Add a task to the queue
                queue.addLast(task);
                // update total count
                totalCount++;
                queue.notify();
            }
        }
    }

    public final void addPriorityTask(BackgroundTask task) {

        final LinkedList<BackgroundTask> queue = taskQueue;
        if (!isFinishing() && queue != null) {
            // The flag is set before the task becomes visible to the worker, which later uses it
            // to count the task as priority.
            task.running = true;
            synchronized (queue) {
                // Add a task to the front of the queue
                queue.addFirst(task);
                // update priority count
                priorityCount++;
                queue.notify();
            }
        }
    }

    @Override
    protected final void handleBack() {
        // Back closes the screen as cancelled; onDestroy then clears running and cancels the
        // worker.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        setContentView(R.layout.mtrip_progress_activity);
        // The window stays hidden until startTask shows it.
        setVisible(false);

        mainTitleView = (TextView) findViewById(R.id.mainTitleTV);
        mainTitleView.setText(onVisitUpdated());
        primaryTitleView = (TextView) findViewById(R.id.primaryTitleTV);
        primaryTitleView.setText(primaryTitle);
        secondaryTextView = (TextView) findViewById(R.id.secondaryTV);
        secondaryTextView.setText(secondaryTitle);
        speedTextView = (TextView) findViewById(R.id.speedTV);
        if (speedTextView != null) {
            speedTextView.setText("");
        }

        mainBar = (ProgressBar) findViewById(R.id.main_bar);
        secondaryBar = (ProgressBar) findViewById(R.id.secondary_bar);

        mainBar.setMax(100);
        // Both bars start at 2 of 100, so a small sliver shows before the first update.
        mainBar.setProgress(2);
        secondaryBar.setMax(100);
        secondaryBar.setProgress(2);

        // first time we don t see the secondary progress bar
        secondaryBar.setVisibility(ProgressBar.INVISIBLE);
        // Handle cancel click
        cancelButton = findViewById(R.id.cancelBtn);
        // Cancel goes through clearLocalData to cancelProgress, which stops the loop and finishes
        // cancelled.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                clearLocalData();
            }
        });

    }

    private View cancelButton;

    /**
     * Read once, in initServices, as the main title; unless a subclass overrides it, the title is
     * progressTitle.
     */
    public CharSequence onVisitUpdated() {
        return progressTitle;
    }

    @Override
    protected final void clearLocalData() {
        cancelProgress();
    }

    /**
     * Cancel the progress and finish the activity
     */
    protected final void cancelProgress() {
        // This only clears the flag, so a task already inside run() finishes before the loop
        // notices.
        running = false;

        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // running is cleared first so the worker stops at its next check. The views are nulled
        // afterwards, and the UI callbacks check mainBar, secondaryBar and the finishing state
        // before using them.
        running = false;
        if (progressTask != null) {
            StringUtils.cancelTask(progressTask);
        }
        progressTask = null;
        progressTitle = null;
        primaryTitle = null;
        secondaryTitle = null;

        mainBar = null;
        secondaryBar = null;
        mainTitleView = null;
        primaryTitleView = null;
        secondaryTextView = null;
        handler2 = null;
        cancelButton = null;

        super.onDestroy();
    }

    /**
     * Posts secondary progress on the looper of the thread that builds the activity. obj must be
     * an int[] of maximum, current and an optional speed in kb/s. Example: {200, 50, 120} sets 50
     * of 200, shows 25% and 120 kb/s. Any other obj is ignored, and exceptions from the update are
     * swallowed.
     */
    public Handler handler2 = new Handler() {

        @Override
        public final void handleMessage(Message msg) {

            try {
                if (!isFinishing() && secondaryBar != null && secondaryTextView != null && msg.obj != null && msg.obj instanceof int[]) {

                    int[] value = (int[]) msg.obj;
                    secondaryBar.setMax(value[0]);
                    secondaryBar.setProgress(value[1]);

                    int percent = (int) (((double) value[1] / (double) value[0]) * 100);

                    if (percent == 0) {
                        secondaryBar.setVisibility(ProgressBar.GONE);
                        secondaryTextView.setVisibility(View.GONE);
                    } else {
                        secondaryBar.setVisibility(ProgressBar.VISIBLE);
                        secondaryTextView.setVisibility(View.VISIBLE);
                    }

                    if (value.length > 2 && speedTextView != null) {
                        final int speed = value[2];
                        speedTextView.setText(speed + " kb/s");
                        secondaryTextView.setText(percent + "%");
                    } else {
                        if (speedTextView != null) {
                            speedTextView.setText("");
                        }
                        secondaryTextView.setText(percent + "%");
                    }
                    // This makes the label visible even when the percent was 0 and the bar was
                    // just hidden.
                    secondaryTextView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
            super.handleMessage(msg);
        }
    };

}
