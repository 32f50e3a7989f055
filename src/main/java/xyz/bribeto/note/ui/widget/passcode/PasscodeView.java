/*
 * Collects digits from a ten-key pad into a four-character buffer, redraws one oval per digit and
 * acts as soon as the buffer fills. When a hash is stored, it compares the MD5 of the entry and
 * either reports the plain passcode or shakes the dots. With no hash it keeps the first entry in
 * firstInput and needs a matching second one. setLastPsd switches the mode and drops any partial
 * or pending entry; the callback is null-checked on each use.
 */
package xyz.bribeto.note.ui.widget.passcode;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import xyz.bribeto.note.R;
import xyz.bribeto.note.util.ColorUtils;
import xyz.bribeto.note.util.ScreenUtils;
import xyz.bribeto.note.util.StringUtils;

/**
 * Number keypad with one dot per entered digit (layout_passcode_view). With a last passcode (the
 * MD5 stored under "lock_psd") it checks the entry against it; without one it sets a new passcode,
 * asked twice. The callback gets the plain passcode once it is right.
 */
public class PasscodeView extends FrameLayout {

    public interface Callback {
        void onPasscodeEntered(String passcode);
    }

    private static final int PASSCODE_LENGTH = 4;

    /**
     * Position i holds the button for digit i; the constructor depends on that order when it binds
     * each click to ('0' + i).
     */
    private static final int[] NUMBER_IDS = {R.id.number_0, R.id.number_1, R.id.number_2,
            R.id.number_3, R.id.number_4, R.id.number_5, R.id.number_6, R.id.number_7,
            R.id.number_8, R.id.number_9};

    private final StringBuilder input = new StringBuilder();
    /**
     * Empty means no passcode exists yet, which puts the view in setting mode until setLastPsd
     * gives it a hash.
     */
    private String lastPsd = "";
    // the first entry while a new passcode waits for its confirmation
    private String firstInput;
    private Callback callback;
    private TextView tipText;
    private LinearLayout dotLayout;
    private View fingerprintView;
    private final int dotColor;

    public PasscodeView(Context context) {
        this(context, null);
    }

    public PasscodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasscodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_passcode_view, this);
        dotColor = ColorUtils.INSTANCE.getAccentColor(context);
        tipText = findViewById(R.id.tv_passcode_tip);
        dotLayout = findViewById(R.id.layout_passcode_dots);
        fingerprintView = findViewById(R.id.tv_fingerprint);
        for (int i = 0; i < NUMBER_IDS.length; i++) {
            final char digit = (char) ('0' + i);
            findViewById(NUMBER_IDS[i]).setOnClickListener(v -> appendDigit(digit));
        }
        findViewById(R.id.tv_passcode_delete).setOnClickListener(v -> deleteDigit());
        updateTip();
        updateDots();
    }

    public void setLastPsd(String lastPsd) {
        this.lastPsd = lastPsd;
        firstInput = null;
        input.setLength(0);
        updateTip();
        updateDots();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isSettingPasscode() {
        return StringUtils.isEmpty(lastPsd);
    }

    public void enableFingerprint() {
        fingerprintView.setVisibility(View.VISIBLE);
    }

    public void disableFingerprint() {
        fingerprintView.setVisibility(View.INVISIBLE);
    }

    private void appendDigit(char digit) {
        // Guards the bound only: a full buffer is emptied at once in onPasscodeComplete, so taps
        // never find it full here.
        if (input.length() >= PASSCODE_LENGTH) {
            return;
        }
        input.append(digit);
        updateDots();
        if (input.length() == PASSCODE_LENGTH) {
            onPasscodeComplete(input.toString());
        }
    }

    private void deleteDigit() {
        if (input.length() > 0) {
            input.deleteCharAt(input.length() - 1);
            updateDots();
        }
    }

    private void onPasscodeComplete(String passcode) {
        // Cleared before any branch, so every outcome (second prompt, success or error) starts the
        // next entry empty, and the dots redrawn below show none filled.
        input.setLength(0);
        if (isSettingPasscode()) {
            if (firstInput == null) {
                firstInput = passcode;
                tipText.setText("请再次输入密码");
                updateDots();
            } else if (firstInput.equals(passcode)) {
                firstInput = null;
                updateDots();
                notifyPasscode(passcode);
            } else {
                // A mismatch also drops the first entry, so setting starts over from the first
                // entry instead of asking only for the confirmation again.
                firstInput = null;
                showError("两次输入的密码不一致，请重新设置");
            }
        } else if (StringUtils.md5(passcode).equals(lastPsd)) {
            updateDots();
            notifyPasscode(passcode);
        } else {
            showError("密码错误，请重新输入");
        }
    }

    private void notifyPasscode(String passcode) {
        if (callback != null) {
            callback.onPasscodeEntered(passcode);
        }
    }

    private void showError(String message) {
        tipText.setText(message);
        updateDots();
        // Shakes the dot row left and right with shrinking offsets over 300 ms and ends at 0.
        ObjectAnimator.ofFloat(dotLayout, "translationX", 0, 24, -24, 16, -16, 0)
                .setDuration(300)
                .start();
    }

    private void updateTip() {
        tipText.setText(isSettingPasscode() ? "请设置密码" : "请输入密码");
    }

    /**
     * The first input.length() dots are filled, the rest only outlined.
     */
    private void updateDots() {
        // Builds a fresh drawable for every child on each call, so the number of dots follows the
        // layout's children, not PASSCODE_LENGTH.
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke(ScreenUtils.dpToPx(1f), dotColor);
            // Colour 0 is fully transparent, so unfilled dots show only their 1 dp accent outline.
            dot.setColor(i < input.length() ? dotColor : 0);
            dotLayout.getChildAt(i).setBackground(dot);
        }
    }
}
