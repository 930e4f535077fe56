/*
 * Runs a tap-to-record session screen. A tap on the record button starts a session, logs a
 * movement at the chosen strength while running, or resumes a paused session. All handlers share
 * one MovementSession, the isRecording and isPaused flags, and a main-thread Handler that adds one
 * second per tick. Each change is written to storage as the in-progress session and redrawn
 * through updateUI, which updates the clock, counts, progress dots and hint. onPause saves the
 * in-progress session and onResume reloads it, while ending stores the session as a finished
 * record only if it has at least one tap.
 */
package com.jalbedor.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalbedor.R;
import com.jalbedor.model.AppSettingsStorage;
import com.jalbedor.model.FeedbackHelper;
import com.jalbedor.model.MovementEvent;
import com.jalbedor.model.MovementRecordStorage;
import com.jalbedor.model.MovementSession;
import com.jalbedor.utils.AdUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordFragment extends Fragment {

    private TextView tvElapsedTime;
    private TextView tvClickCount;
    private TextView tvUndo;
    private TextView tvValidCount;
    private TextView tvNextValidHint;
    private LinearLayout llProgressDots;
    private TextView tvRecordButton;
    private LinearLayout llStrengthButtons;
    private LinearLayout llControlButtons;
    private Button btnStart;
    private Button btnPause;
    private Button btnEnd;
    private FrameLayout flAd;
    private ImageView iv_close;

    private MovementRecordStorage storage;
    private AppSettingsStorage settingsStorage;
    private FeedbackHelper feedbackHelper;
    private MovementSession currentSession;
    /**
     * Undo stack of this run's taps, newest last. Each entry keeps whether its tap counted as
     * valid, so undo can reverse the matching counter. It is cleared on start and end.
     */
    private List<MovementEvent> movementEvents = new ArrayList<>();

    /**
     * Bound to the main looper so timer ticks run on the UI thread and can update views directly.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * Seconds shown on the clock. It goes up by one per timer tick and is set from the session's
     * duration on restore.
     */
    private int elapsedSeconds = 0;
    /**
     * isRecording stays true from start until end, and isPaused only matters while recording.
     * Together they decide what a release on the record button does.
     */
    private boolean isRecording = false;
    private boolean isPaused = false;
    /**
     * Strength given to each new tap, from 1 to 5; the default of 3 selects the middle button.
     */
    private int selectedStrength = 3;
    /**
     * Sets the number of progress dots and the target for each new MovementSession. The dots are
     * built from it once, in initProgressDots.
     */
    private int targetCount = 10;

    private TextView[] strengthViews;
    private List<ImageView> progressDotViews = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: views are bound before listeners and dots use them, and
        // initStrengthButtons reads getView(), which is only set once onCreateView has returned.
        initViews(view);
        initStorage();
        setupListeners();
        initProgressDots();
        initStrengthButtons();
        updateUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending tick so the runnable no longer writes to views of the destroyed
        // layout.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; when nothing is saved, the current in-memory state is left
        // unchanged.
        restoreSession();
        AdUtils.showBannerAd(getActivity(),this.getClass().getSimpleName(),flAd,iv_close);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the session so that onResume can restore it later.
        saveSession();
    }

    private void saveSession() {
        if (storage == null || currentSession == null) {
            return;
        }
        storage.saveInProgressSession(currentSession);
    }

    /**
     * A saved session is restored, paused or not as isActive says. The elapsed time is taken from
     * the session's duration, not counted from ticks. The undo history is not restored, so undo
     * has nothing to remove until new taps arrive.
     */
    private void restoreSession() {
        if (storage == null) {
            return;
        }
        MovementSession session = storage.loadInProgressSession();
        if (session == null) {
            return;
        }
        currentSession = session;
        elapsedSeconds = session.getDuration();
        isRecording = true;
        isPaused = !currentSession.isActive;
        if (!isPaused) {
            // Avoid a second timer chain when the timer is still running
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.post(timerRunnable);
        }
        updateUI();
        updateProgressDots();
    }

    private void initViews(View view) {
        tvElapsedTime = view.findViewById(R.id.tv_elapsed_time);
        tvClickCount = view.findViewById(R.id.tv_click_count);
        tvUndo = view.findViewById(R.id.tv_undo);
        tvValidCount = view.findViewById(R.id.tv_valid_count);
        tvNextValidHint = view.findViewById(R.id.tv_next_valid_hint);
        llProgressDots = view.findViewById(R.id.ll_progress_dots);
        tvRecordButton = view.findViewById(R.id.tv_record_button);
        llStrengthButtons = view.findViewById(R.id.ll_strength_buttons);
        llControlButtons = view.findViewById(R.id.ll_control_buttons);
        btnStart = view.findViewById(R.id.btn_start);
        btnPause = view.findViewById(R.id.btn_pause);
        btnEnd = view.findViewById(R.id.btn_end);
        flAd = view.findViewById(R.id.fl_ad);
        iv_close = view.findViewById(R.id.iv_close);
    }

    private void initStorage() {
        if (getContext() != null) {
            storage = MovementRecordStorage.getInstance(getContext());
            settingsStorage = AppSettingsStorage.getInstance(getContext());
            feedbackHelper = FeedbackHelper.getInstance(getContext());
        }
    }

    private void setupListeners() {
        // A touch listener lets the button shrink on press and return to size on release.
        // Returning true on ACTION_DOWN is what delivers the later UP or CANCEL to this view. The
        // action runs on release or cancel: running adds a movement, paused resumes, and otherwise
        // a new session starts.
        tvRecordButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scaleButton(true);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                scaleButton(false);
                if (isRecording && !isPaused) {
                    addMovement();
                } else if (isPaused) {
                    resumeSession();
                } else {
                    startRecording();
                }
                return true;
            }
            return false;
        });

        tvUndo.setOnClickListener(v -> {
            // An empty stack leaves everything unchanged; undoMovement makes the same check.
            if (movementEvents.size() > 0) {
                undoMovement();
            }
        });

        btnStart.setOnClickListener(v -> startRecording());
        // One button toggles between pause and resume, and updateUI swaps its label to match.
        btnPause.setOnClickListener(v -> {
            if (isPaused) {
                resumeSession();
            } else {
                pauseSession();
            }
        });
        btnEnd.setOnClickListener(v -> endRecording());
    }

    private void scaleButton(boolean pressed) {
        if (pressed) {
            tvRecordButton.setScaleX(0.9f);
            tvRecordButton.setScaleY(0.9f);
            tvRecordButton.setBackgroundResource(R.drawable.bg_record_button_pressed);
        } else {
            tvRecordButton.setScaleX(1.0f);
            tvRecordButton.setScaleY(1.0f);
            tvRecordButton.setBackgroundResource(R.drawable.bg_record_button);
        }
    }

    private void initProgressDots() {
        llProgressDots.removeAllViews();
        progressDotViews.clear();
        // Adds one 10dp dot per target, with a 4dp left gap before every dot but the first. With
        // targetCount 10 the row spans 10*10 + 9*4 = 136dp.
        for (int i = 0; i < targetCount; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.progress_dot_empty);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dpToPx(10), dpToPx(10)
            );
            if (i > 0) {
                params.setMargins(dpToPx(4), 0, 0, 0);
            }
            dot.setLayoutParams(params);
            llProgressDots.addView(dot);
            progressDotViews.add(dot);
        }
    }

    private void updateProgressDots() {
        int validCount = currentSession != null ? currentSession.validCount : 0;
        for (int i = 0; i < progressDotViews.size(); i++) {
            // Dots fill from the left. A validCount above the dot count fills every dot, so 12
            // valid out of 10 dots fills all ten.
            if (i < validCount) {
                progressDotViews.get(i).setImageResource(R.drawable.progress_dot_filled);
            } else {
                progressDotViews.get(i).setImageResource(R.drawable.progress_dot_empty);
            }
        }
    }

    private void initStrengthButtons() {
        View view = getView();
        strengthViews = new TextView[5];
        strengthViews[0] = view.findViewById(R.id.tv_strength_1);
        strengthViews[1] = view.findViewById(R.id.tv_strength_2);
        strengthViews[2] = view.findViewById(R.id.tv_strength_3);
        strengthViews[3] = view.findViewById(R.id.tv_strength_4);
        strengthViews[4] = view.findViewById(R.id.tv_strength_5);

        for (int i = 0; i < 5; i++) {
            // Copied into a final local so each lambda captures its own strength from 1 to 5.
            final int strength = i + 1;
            strengthViews[i].setOnClickListener(v -> {
                selectedStrength = strength;
                updateStrengthSelection();
            });
        }

        updateStrengthSelection();
    }

    private void updateStrengthSelection() {
        for (int i = 0; i < 5; i++) {
            // Index i stands for strength i+1, so strength 3 highlights strengthViews[2].
            if (i + 1 == selectedStrength) {
                strengthViews[i].setBackgroundResource(R.drawable.bg_strength_selected);
                strengthViews[i].setTextColor(getResources().getColor(R.color.themeCard));
            } else {
                strengthViews[i].setBackgroundResource(R.drawable.bg_strength_normal);
                strengthViews[i].setTextColor(getResources().getColor(R.color.themeTextSecondary));
            }
        }
    }

    private void startRecording() {
        // Each start builds a fresh session with the current target, then resets the undo stack
        // and the clock.
        currentSession = new MovementSession(targetCount);
        currentSession.startTime = System.currentTimeMillis();
        currentSession.isActive = true;
        movementEvents.clear();
        elapsedSeconds = 0;
        isRecording = true;
        isPaused = false;
        // The first tick runs at once and adds a second, then the runnable reposts itself every
        // 1000 ms.
        timerHandler.post(timerRunnable);
        updateUI();
    }

    private void addMovement() {
        if (currentSession == null || !currentSession.isActive) {
            return;
        }

        // The session decides validity by its own rules. The returned flag is stored in the event
        // so undo can reverse the same counter.
        boolean isValid = currentSession.addMovement(selectedStrength);
        MovementEvent event = new MovementEvent(currentSession.id, selectedStrength, isValid);
        movementEvents.add(event);

        // Haptic and sound settings are read on every tap, so a settings change applies from the
        // next tap. feedbackHelper is set together with settingsStorage in initStorage.
        if (settingsStorage != null && settingsStorage.loadHapticFeedback()) {
            feedbackHelper.triggerHaptic();
        }
        if (settingsStorage != null && settingsStorage.loadSoundEffect()) {
            feedbackHelper.triggerSound();
        }

        // Saving after each tap keeps the in-progress copy in step with the counts on screen.
        saveSession();
        updateUI();
        updateNextValidHint();
    }

    private void undoMovement() {
        if (currentSession == null || movementEvents.isEmpty()) {
            return;
        }
        // Undo is last in, first out: each call removes only the newest tap, and its validity flag
        // tells the session which count to lower.
        MovementEvent lastEvent = movementEvents.remove(movementEvents.size() - 1);
        currentSession.undoMovement(lastEvent.isValid);
        saveSession();
        updateUI();
    }

    private void pauseSession() {
        if (currentSession == null) {
            return;
        }
        // isActive tracks the opposite of isPaused, and restoreSession reads it back to decide
        // whether to restart the clock.
        currentSession.isActive = false;
        isPaused = true;
        // Removing the pending tick stops the clock at once; the runnable would also stop
        // reposting because isPaused is now true.
        timerHandler.removeCallbacks(timerRunnable);
        saveSession();
        updateUI();
    }

    private void resumeSession() {
        if (currentSession == null) {
            return;
        }
        currentSession.isActive = true;
        isPaused = false;
        timerHandler.post(timerRunnable);
        saveSession();
        updateUI();
    }

    private void endRecording() {
        if (currentSession == null) {
            return;
        }
        timerHandler.removeCallbacks(timerRunnable);
        currentSession.isActive = false;
        currentSession.endTime = System.currentTimeMillis();
        isRecording = false;
        isPaused = false;
        // A session with no taps is not kept as a record, but the in-progress copy is cleared in
        // both cases.
        if (currentSession.actualCount > 0) {
            if (storage != null) {
                storage.saveSession(currentSession);
            }
        }
        storage.clearInProgressSession();
        currentSession = null;
        movementEvents.clear();
        elapsedSeconds = 0;
        updateUI();
    }

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts only while recording and not paused, so a pause or end breaks
            // the chain.
            if (isRecording && !isPaused) {
                elapsedSeconds++;
                updateTimerDisplay();
                updateNextValidHint();
                // Elapsed time counts ticks rather than reading the clock, so it advances only
                // while this chain runs.
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    private void updateTimerDisplay() {
        // For example, 125 seconds shows as 02:05; past 99 minutes the minute field grows to three
        // digits.
        int minutes = elapsedSeconds / 60;
        int seconds = elapsedSeconds % 60;
        tvElapsedTime.setText(String.format("%02d:%02d", minutes, seconds));
    }

    private void updateClickCount() {
        int actualCount = currentSession != null ? currentSession.actualCount : 0;
        // Shows the total number of taps, valid or not.
        tvClickCount.setText("已点击 " + actualCount + " 次");
    }

    private void updateValidCount() {
        int validCount = currentSession != null ? currentSession.validCount : 0;
        tvValidCount.setText(String.valueOf(validCount));
        // The dots are redrawn here as well, since they also come from validCount.
        updateProgressDots();
    }

    /**
     * A lastValidTime of 0 or less means no valid movement yet, or the newest was undone, so there
     * is no countdown to show. This runs on every tick, so the remaining seconds count down live.
     */
    private void updateNextValidHint() {
        if (currentSession == null || currentSession.lastValidTime <= 0) {
            tvNextValidHint.setVisibility(View.GONE);
            return;
        }
        // The remaining seconds come from the session; zero or less hides the hint.
        int secondsLeft = currentSession.getSecondsUntilNextValid();
        if (secondsLeft > 0) {
            tvNextValidHint.setVisibility(View.VISIBLE);
            tvNextValidHint.setText("距下次有效胎动 " + secondsLeft + "s");
        } else {
            tvNextValidHint.setVisibility(View.GONE);
        }
    }

    private void updateUI() {
        updateTimerDisplay();
        updateClickCount();
        updateValidCount();
        updateNextValidHint();

        // Undo is tinted as active only when this run has a tap to undo.
        if (movementEvents.size() > 0) {
            tvUndo.setTextColor(getResources().getColor(R.color.themePrimary));
        } else {
            tvUndo.setTextColor(getResources().getColor(R.color.themeTextSecondary));
        }

        // The big button's label follows isPaused, because a tap while paused resumes the session.
        if (isPaused) {
            tvRecordButton.setText(R.string.continue_text);
        } else {
            tvRecordButton.setText(R.string.baby_moved);
        }

        // Before a start only Start is shown; while recording, Pause or Continue and End take its
        // place.
        if (isRecording) {
            btnStart.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);
            btnEnd.setVisibility(View.VISIBLE);
            btnPause.setText(isPaused ? R.string.continue_text : R.string.pause);
        } else {
            btnStart.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.GONE);
            btnEnd.setVisibility(View.GONE);
        }
    }

    private int dpToPx(int dp) {
        // For example, at density 2.75, 10dp becomes round(27.5) = 28 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
