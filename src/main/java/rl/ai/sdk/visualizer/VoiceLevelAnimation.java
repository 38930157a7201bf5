/*
 * Drawable that strokes eight randomly jittered circles sized by the dictation fragment's voice
 * level. startAnimating creates an endlessly repeating 300 ms animator with this object as
 * listener; each update rebuilds the path, sets alpha and invalidates, after which draw strokes
 * the path.
 */
package rl.ai.sdk.visualizer;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import rl.ai.sdk.speech.DictationFragment;

public class VoiceLevelAnimation extends Drawable  implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Null until startAnimating runs.
     */
    public ValueAnimator mAnimator;
    Matrix mMatrix;
    private Paint mPaint;
    private Path mPath;
    private int padding = 0;
    private DictationFragment dictationFragment;

    public VoiceLevelAnimation(DictationFragment dictationFragment) {
        this.dictationFragment = dictationFragment;
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setColor(0xFF00BCD4);
        mPaint.setStrokeWidth(2f);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mMatrix = new Matrix();
    }
    
    public void startAnimating() {
        Rect bounds = getPaddedBounds();
        // Bounds must already be set, since the range comes from the padded bottom edge.
        mAnimator = ValueAnimator.ofInt(-bounds.bottom, bounds.bottom);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(this);
        // The 300 ms cycle repeats until cancelled.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.start();
    }

    @Override public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter cf) { }

    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    @Override public void onAnimationUpdate(ValueAnimator animator) {
        final float f = animator.getAnimatedFraction();
        // Floored at 0.5 so the circles keep a minimum size when the voice is quiet.
        float voiceF = Math.max(dictationFragment.getVoiceFraction(), 0.5f);
        mPath.reset();
        float offset = 32;
        // Height 200 (integer halved to 100): voiceF 0.5 gives 100*0.4-32 = 8; voiceF 1 gives 58.
        float r = (getBounds().height() / 2) * (voiceF - .1f) - offset;
        // Shrinks the radius by up to 10% across each cycle: at f = 1 it is 0.9r.
        float rJ = r * (1f - (f * .1f));

        float xBase = getBounds().centerX();
        float yBase = getBounds().centerY();
        int iterations = 8;
        for (int i = 0; i < iterations; i++) {
            // Each centre is offset by up to ±16 px (half of offset) on each axis.
            mPath.addCircle((float)(xBase + (Math.random() - .5f) * offset),
                    (float)(yBase + (Math.random() - .5f) * offset), rJ,
                    Path.Direction.CW);
        }
        // Fades in from 0 to 255 every cycle, replacing any value passed to setAlpha.
        mPaint.setAlpha((int) (255 * f));
        invalidateSelf();
    }
    
    /**
     * With padding 0 this equals the plain bounds.
     */
    Rect getPaddedBounds() {
        return new Rect(getBounds().left + padding, getBounds().top + padding,
                getBounds().right - padding, getBounds().bottom - padding);
    }
}
