/*
 * Lets the user mix custom colours: four ColorBallView slots hold colours, one is selected at a
 * time, and hue, saturation and value sliders edit the selected slot. Slot colours live in the
 * static defaultColors array, so edits made through setColor outlive the view, while the selection
 * restarts at the first slot each time the view is built. Selecting a slot moves the sliders to
 * its colour, and a colour reported by the hue slider's listener is written into the selected
 * slot. Changes go to the host through setPaintColor when it is an EditActivity, which also
 * receives eyedropper toggles and the back action.
 */
package com.zalradex.coloring.book.paint;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.home.EditActivity;
import com.zalradex.coloring.book.ui.ColorBallView;
import com.zalradex.coloring.book.ui.ColorHueSlider;
import com.zalradex.coloring.book.ui.ColorSaturationSlider;
import com.zalradex.coloring.book.ui.ColorValueSlider;

/**
 * Custom colour panel with four colour balls and hue, saturation and value sliders. The slider
 * colour is written to the selected ball and to EditActivity.
 */
public class PaletteFragment extends Fragment{

    private ColorBallView[] colorBalls = new ColorBallView[4];
    ColorHueSlider hueSlider;
    ColorSaturationSlider saturationSlider;
    ColorValueSlider valueSlider;

    private View backBtn;
    private View eyedropperBtn;

    private static int defaultSelection = -1;
    /**
     * Starting colours of the four slots, in slot order. setColor overwrites entries, so the array
     * holds the latest colour of each slot.
     */
    private static int[] defaultColors = {
          Color.parseColor("#ffe256"),  Color.parseColor("#5fbffd"), Color.parseColor("#ff61ea"), Color.parseColor("#ff6767")
    };

    /**
     * Turns the eyedropper button off and moves all three sliders to the selected slot's colour.
     * It reads the slider fields, so it needs onCreateView to have run.
     */
    public void refreshSliders(){
        eyedropperBtn.setSelected(false);
        hueSlider.setProgressByColor(getSelectedBall().getMainColor());
        saturationSlider.setProgressByColor(getSelectedBall().getMainColor());
        valueSlider.setProgressByColor(getSelectedBall().getMainColor());
    }

    /**
     * Writes the colour into the static array, using the ball's tag, and onto the view, then
     * redraws the ball and forwards the colour. A ball tagged "3" writes defaultColors[2].
     */
    public void setColor(int color){
        ColorBallView ball = getSelectedBall();
        if(ball!=null) {
            // ball tags are 1-based positions
            defaultColors[Integer.parseInt(ball.getTag().toString())-1] = color;
            ball.setMainColor(color);
            ball.invalidate();
            if(getActivity() instanceof EditActivity) {
                ((EditActivity) getActivity()).setPaintColor(color);
            }
        }
    }

    /**
     * Returns the first selected ball, or the first ball when none is selected.
     */
    public ColorBallView getSelectedBall(){
        for(int i=0; i<colorBalls.length; i++){
            if(colorBalls[i].isSelected()){
                return colorBalls[i];
            }
        }
        return colorBalls[0];
    }

    /**
     * Deselects every ball before selecting one, so exactly one stays selected. index must be 0 to
     * 3.
     */
    public void selectBall(int index){
        for(int i=0;i<colorBalls.length;i++){
            colorBalls[i].setSelected(false);
        }
        colorBalls[index].setSelected(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_palette2, null);

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        colorBalls[0] = (ColorBallView) view.findViewById(R.id.radioBtn1);
        colorBalls[1] = (ColorBallView) view.findViewById(R.id.radioBtn2);
        colorBalls[2] = (ColorBallView) view.findViewById(R.id.radioBtn3);
        colorBalls[3] = (ColorBallView) view.findViewById(R.id.radioBtn4);

        // Each ball starts from its saved colour. The click handler reads the slider fields only
        // when clicked, so assigning them further down is in time.
        for(int i=0;i<colorBalls.length;i++){
            colorBalls[i].setMainColor(defaultColors[i]);
            final int index = i;
            colorBalls[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectBall(index);
                    if(getActivity() instanceof EditActivity) {
                        ((EditActivity) getActivity()).setPaintColor(colorBalls[index].getMainColor());
                    }
                    hueSlider.setProgressByColor(colorBalls[index].getMainColor());
                    saturationSlider.setProgressByColor(colorBalls[index].getMainColor());
                    valueSlider.setProgressByColor(colorBalls[index].getMainColor());
                }
            });
        }

        selectBall(0);

        hueSlider = (ColorHueSlider)view.findViewById(R.id.pickerBar);
        saturationSlider = (ColorSaturationSlider)view.findViewById(R.id.saturationBar);
        valueSlider = (ColorValueSlider) view.findViewById(R.id.valueBar);

        // The saturation and value sliders are bound to the hue slider. Only the hue slider gets a
        // colour listener, which routes its colour through setColor into the selected slot.
        hueSlider.bindSaturationSlider(saturationSlider);
        hueSlider.bindValueSlider(valueSlider);
        hueSlider.setOnColorChangedListener(new ColorHueSlider.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                setColor(color);
            }
        });

        // Sends the selected slot's colour as soon as the panel is built, so painting uses it
        // without a tap.
        if(getActivity() instanceof EditActivity) {
            int color = getSelectedBall().getMainColor();
            ((EditActivity) getActivity()).setPaintColor(color);
        }

        backBtn = view.findViewById(R.id.backBtn);
        // Passes the argument 1 to EditActivity's switchBottomToolbar.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() instanceof EditActivity) {
                    ((EditActivity) getActivity()).switchBottomToolbar(1);
                }
            }
        });

        eyedropperBtn = view.findViewById(R.id.eyedropperBtn);
        // Toggles the button's selected state and tells the activity the new state.
        eyedropperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eyedropperBtn.setSelected(!eyedropperBtn.isSelected());
                if(getActivity() instanceof EditActivity) {
                    ((EditActivity) getActivity()).setEyedropperMode(eyedropperBtn.isSelected());
                }
            }
        });

        // Same slider sync as refreshSliders, but it leaves the eyedropper state alone.
        hueSlider.setProgressByColor(getSelectedBall().getMainColor());
        saturationSlider.setProgressByColor(getSelectedBall().getMainColor());
        valueSlider.setProgressByColor(getSelectedBall().getMainColor());

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
