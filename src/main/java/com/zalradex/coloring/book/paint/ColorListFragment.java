/*
 * Shows one palette of fifteen swatches and pushes the chosen color to EditActivity. newInstance
 * stores a color array resource id in the arguments, and onCreateView reads it and calls
 * bindColors. bindColors colors the swatches, registers this fragment as their click listener and
 * preselects the first. onClick keeps one swatch selected and sends the color at the same index,
 * while the back button asks the host for toolbar 2.
 */
package com.zalradex.coloring.book.paint;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.home.EditActivity;

public class ColorListFragment extends Fragment implements View.OnClickListener {

  /**
   * Swatch fields run parallel to colors: swatch01 shows and sets colors[0], and so on through
   * swatch15 and colors[14].
   */
  private View swatch01;
  private View swatch02;
  private View swatch03;
  private View swatch04;
  private View swatch05;
  private View swatch06;
  private View swatch07;
  private View swatch08;
  private View swatch09;
  private View swatch10;
  private View swatch11;
  private View swatch12;
  private View swatch13;
  private View swatch14;
  private View swatch15;
  /**
   * Holds -1 until onCreateView reads the real resource id from the arguments.
   */
  private int colorArrayRes = -1;
  int[] colors = null;

  /**
   * The id travels in the arguments bundle, so it survives the framework recreating the fragment.
   */
  public static ColorListFragment newInstance(int colorArr) {
    ColorListFragment listFragment = new ColorListFragment();
    Bundle b = new Bundle();
    b.putInt("colorArrayRes", colorArr);
    listFragment.setArguments(b);
    return listFragment;
  }

  /**
   * The array must hold at least fifteen ints, or reading colors[14] throws. Each call also resets
   * the editor's paint color to the first entry when the host is EditActivity.
   */
  public void bindColors(View view, int colorArr) {

    colors = getContext().getResources().getIntArray(colorArr);

    swatch01 = view.findViewById(R.id.colorItem01);
    swatch02 = view.findViewById(R.id.colorItem02);
    swatch03 = view.findViewById(R.id.colorItem03);
    swatch04 = view.findViewById(R.id.colorItem04);
    swatch05 = view.findViewById(R.id.colorItem05);
    swatch06 = view.findViewById(R.id.colorItem06);
    swatch07 = view.findViewById(R.id.colorItem07);
    swatch08 = view.findViewById(R.id.colorItem08);
    swatch09 = view.findViewById(R.id.colorItem09);
    swatch10 = view.findViewById(R.id.colorItem10);
    swatch11 = view.findViewById(R.id.colorItem11);
    swatch12 = view.findViewById(R.id.colorItem12);
    swatch13 = view.findViewById(R.id.colorItem13);
    swatch14 = view.findViewById(R.id.colorItem14);
    swatch15 = view.findViewById(R.id.colorItem15);
    swatch01.setBackgroundColor(colors[0]);
    swatch02.setBackgroundColor(colors[1]);
    swatch03.setBackgroundColor(colors[2]);
    swatch04.setBackgroundColor(colors[3]);
    swatch05.setBackgroundColor(colors[4]);
    swatch06.setBackgroundColor(colors[5]);
    swatch07.setBackgroundColor(colors[6]);
    swatch08.setBackgroundColor(colors[7]);
    swatch09.setBackgroundColor(colors[8]);
    swatch10.setBackgroundColor(colors[9]);
    swatch11.setBackgroundColor(colors[10]);
    swatch12.setBackgroundColor(colors[11]);
    swatch13.setBackgroundColor(colors[12]);
    swatch14.setBackgroundColor(colors[13]);
    swatch15.setBackgroundColor(colors[14]);

    swatch01.setOnClickListener(this);
    swatch02.setOnClickListener(this);
    swatch03.setOnClickListener(this);
    swatch04.setOnClickListener(this);
    swatch05.setOnClickListener(this);
    swatch06.setOnClickListener(this);
    swatch07.setOnClickListener(this);
    swatch08.setOnClickListener(this);
    swatch09.setOnClickListener(this);
    swatch10.setOnClickListener(this);
    swatch11.setOnClickListener(this);
    swatch12.setOnClickListener(this);
    swatch13.setOnClickListener(this);
    swatch14.setOnClickListener(this);
    swatch15.setOnClickListener(this);

    // Preselecting the first swatch keeps the highlight in line with the color just sent to the
    // editor.
    if (getActivity() instanceof EditActivity) {
      ((EditActivity) getActivity()).setPaintColor(colors[0]);
      swatch01.setSelected(true);
    }
  }

  /**
   * Deselecting every swatch before selecting the clicked one leaves exactly one highlighted.
   */
  @Override public void onClick(View v) {
    swatch01.setSelected(false);
    swatch02.setSelected(false);
    swatch03.setSelected(false);
    swatch04.setSelected(false);
    swatch05.setSelected(false);
    swatch06.setSelected(false);
    swatch07.setSelected(false);
    swatch08.setSelected(false);
    swatch09.setSelected(false);
    swatch10.setSelected(false);
    swatch11.setSelected(false);
    swatch12.setSelected(false);
    swatch13.setSelected(false);
    swatch14.setSelected(false);
    swatch15.setSelected(false);
    v.setSelected(true);

    if (getActivity() instanceof EditActivity && colors != null) {
      EditActivity editActivity = (EditActivity) getActivity();
      // View identity picks the index; a view that matches no swatch changes no color.
      if (swatch01.equals(v)) {
        editActivity.setPaintColor(colors[0]);
      } else if (swatch02.equals(v)) {
        editActivity.setPaintColor(colors[1]);
      } else if (swatch03.equals(v)) {
        editActivity.setPaintColor(colors[2]);
      } else if (swatch04.equals(v)) {
        editActivity.setPaintColor(colors[3]);
      } else if (swatch05.equals(v)) {
        editActivity.setPaintColor(colors[4]);
      } else if (swatch06.equals(v)) {
        editActivity.setPaintColor(colors[5]);
      } else if (swatch07.equals(v)) {
        editActivity.setPaintColor(colors[6]);
      } else if (swatch08.equals(v)) {
        editActivity.setPaintColor(colors[7]);
      } else if (swatch09.equals(v)) {
        editActivity.setPaintColor(colors[8]);
      } else if (swatch10.equals(v)) {
        editActivity.setPaintColor(colors[9]);
      } else if (swatch11.equals(v)) {
        editActivity.setPaintColor(colors[10]);
      } else if (swatch12.equals(v)) {
        editActivity.setPaintColor(colors[11]);
      } else if (swatch13.equals(v)) {
        editActivity.setPaintColor(colors[12]);
      } else if (swatch14.equals(v)) {
        editActivity.setPaintColor(colors[13]);
      } else if (swatch15.equals(v)) {
        editActivity.setPaintColor(colors[14]);
      }
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_color_list, null);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // Read on every view creation, so a recreated view rebinds the same palette and again resets
    // the paint color to its first entry.
    colorArrayRes = getArguments().getInt("colorArrayRes");
    bindColors(view, colorArrayRes);

    view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Navigation back goes through the host as toolbar 2 rather than popping the fragment back
        // stack.
        if (getActivity() instanceof EditActivity) {
          ((EditActivity) getActivity()).switchBottomToolbar(2);
        }
      }
    });
    return view;
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();
  }
}
