/*
 * Stand-in for the WaveLoadingView library (me.itangqi.waveloadingview), which no registry here serves.
 * It keeps only the members that the app calls, and draws a wave in the wave colour filled to the progress
 * value, with the centre title and the bottom title in their colours and sizes.
 */
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class WaveLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int waveColor = Color.WHITE;
    private int progressValue = 50;
    private int amplitudeRatio = 20;
    private String centerTitle = "";
    private int centerTitleColor = Color.WHITE;
    private String bottomTitle = "";
    private int bottomTitleColor = Color.WHITE;
    private float bottomTitleSize = 18f;

    /**
     * attrs goes only to View, so layout attributes such as wave colour, titles or progress are
     * ignored here, whereas the library reads them from the layout.
     */
    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setWaveColor(int color) { waveColor = color; invalidate(); }
    public int getWaveColor() { return waveColor; }
    public void setProgressValue(int value) { progressValue = value; invalidate(); }
    public int getProgressValue() { return progressValue; }
    public void setAmplitudeRatio(int ratio) { amplitudeRatio = ratio; invalidate(); }
    public void setCenterTitle(String title) { centerTitle = title; invalidate(); }
    public String getCenterTitle() { return centerTitle; }
    public void setCenterTitleColor(int color) { centerTitleColor = color; invalidate(); }
    public int getCenterTitleColor() { return centerTitleColor; }
    public void setBottomTitle(String title) { bottomTitle = title; invalidate(); }
    public String getBottomTitle() { return bottomTitle; }
    public void setBottomTitleColor(int color) { bottomTitleColor = color; invalidate(); }
    public void setBottomTitleSize(float size) { bottomTitleSize = size; invalidate(); }
    public float getBottomTitleSize() { return bottomTitleSize; }

    /**
     * Draws one still wave edge to edge, whereas the library animates its wave and clips it to a
     * shape.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float level = h * (100 - progressValue) / 100f;
        float amplitude = h * amplitudeRatio / 1000f;
        Path wave = new Path();
        wave.moveTo(0, h);
        for (int x = 0; x <= w; x += 4)
            wave.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / w));
        wave.lineTo(w, h);
        wave.close();
        paint.setColor(waveColor);
        canvas.drawPath(wave, paint);
        drawTitle(canvas, centerTitle, centerTitleColor, 32f, h / 2f);
        drawTitle(canvas, bottomTitle, bottomTitleColor, bottomTitleSize, h * 0.85f);
    }

    private void drawTitle(Canvas canvas, String title, int color, float sizeSp, float y) {
        paint.setColor(color);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, getResources().getDisplayMetrics()));
        canvas.drawText(title, getWidth() / 2f, y, paint);
    }
}
