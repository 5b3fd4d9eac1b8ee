/*
 * Shows a horizontal strip of palette groups and reacts to taps on them. Each item pairs a name
 * from a string array with a fixed icon. A tap on either of the first two items asks EditActivity
 * to switch its bottom toolbar. The other items replace the toolbar with a ColorListFragment for
 * that group's color array, added to the back stack so back returns here.
 */
package com.zalradex.coloring.book.paint;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.home.EditActivity;
import com.zalradex.coloring.book.util.DensityUtils;

public class ColorGroupFragment extends Fragment {

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflated without a parent, so full-size layout params are set by hand.
    View view = inflater.inflate(R.layout.fragment_color_group, null);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    ColorGroupAdapter colorGroupAdapter = new ColorGroupAdapter();

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(colorGroupAdapter);
    return view;
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();
  }

  class ColorGroupAdapter extends RecyclerView.Adapter {

    /**
     * names decides the item count while iconIds is indexed by the same position, so the string
     * array must hold no more than the seven icons listed here, or binding reads past the end of
     * iconIds.
     */
    public String[] names = getResources().getStringArray(R.array.color_group_name);
    public int[] iconIds = {
        R.drawable.ic_jichuse_normal, R.drawable.ic_tiaoseban_normal,
        R.drawable.ic_gudian_normal, R.drawable.ic_huahui_normal,
        R.drawable.ic_tangguo_normal, R.drawable.ic_tianyuan_normal,
        R.drawable.ic_xingchen_normal,
    };

    @Override public int getItemCount() {
      return names.length;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      View view = View.inflate(getContext(), R.layout.item_color_group, null);
      // Each item is 60dp wide and fills the strip's height.
      ViewGroup.LayoutParams layoutParams =
          new ViewGroup.LayoutParams(DensityUtils.dpToPx(getContext(), 60), ViewGroup.LayoutParams.MATCH_PARENT);
      view.setLayoutParams(layoutParams);
      return new ColorGroupHolder(view);
    }

    @Override public int getItemViewType(int position) {
      return super.getItemViewType(position);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      bindHolder((ColorGroupHolder) viewHolder, position);
    }

    public void bindHolder(ColorGroupHolder holder, int position) {
      holder.icon.setImageResource(iconIds[position]);
      holder.label.setText(names[position]);
      // The position is kept as the view's tag, which the click handler reads back to choose the
      // action.
      holder.itemView.setTag(position);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          try {
          // Tag 0 switches to toolbar 1 and tag 1 to toolbar 3; tags 2 through 6 each open a color
          // list for their own array. Any exception thrown in this handler is caught and ignored,
          // so a failed tap simply does nothing.
          int tag = (int) v.getTag();
          if (tag == 0) {
            // Only an EditActivity host can switch toolbars; in any other host these two taps have
            // no effect.
            if (getActivity() instanceof EditActivity) {
              ((EditActivity) getActivity()).switchBottomToolbar(1);
            }

          } else if (tag == 1) {
            if (getActivity() instanceof EditActivity) {
              ((EditActivity) getActivity()).switchBottomToolbar(3);
            }
          } else if (tag == 2) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Adding to the back stack lets back restore the previous toolbar content; the
            // animations are set before replace so that they apply to it.
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);

            ColorListFragment colorListFragment = ColorListFragment.newInstance(R.array.gudian_paint_color);
            // replace removes whatever fragment currently sits in bottomToolbar before adding the
            // color list.
            transaction.replace(R.id.bottomToolbar, colorListFragment);
            transaction.commit();
          }else if (tag == 3) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
            ColorListFragment colorListFragment = ColorListFragment.newInstance(R.array.huahui_paint_color);
            transaction.replace(R.id.bottomToolbar, colorListFragment);
            transaction.commit();
          }else if (tag == 4) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);

            ColorListFragment colorListFragment = ColorListFragment.newInstance(R.array.tangguo_paint_color);
            transaction.replace(R.id.bottomToolbar, colorListFragment);
            transaction.commit();
          }else if (tag == 5) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);

            ColorListFragment colorListFragment = ColorListFragment.newInstance(R.array.tianyuan_paint_color);
            transaction.replace(R.id.bottomToolbar, colorListFragment);
            transaction.commit();
          }else if (tag == 6) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);

            ColorListFragment colorListFragment = ColorListFragment.newInstance(R.array.xingchen_paint_color);
            transaction.replace(R.id.bottomToolbar, colorListFragment);
            transaction.commit();
          }
          }catch (Exception e){}
        }
      });
    }
  }

  /**
   * Caches the icon and label views of one item_color_group row so binding does not look them up
   * again.
   */
  class ColorGroupHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView label;

    public ColorGroupHolder(View view) {
      super(view);
      icon = (ImageView) view.findViewById(R.id.itemImageView);
      label = (TextView) view.findViewById(R.id.itemTextView);
    }
  }
}
