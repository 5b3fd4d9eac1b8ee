/*
 * Lists the pages of one coloring category in a vertical RecyclerView. A tap opens the page in an
 * editor, shows a popup for saved work, opens a store page, or starts a purchase when the page is
 * locked. The category comes from the intent by title. When only a "categoryName" is given,
 * LoadCategoryTask first loads its templates off the main thread, and the adapter is built only
 * once category is set. Billing is set up only when the remote "open_iap" flag is true and the
 * category was found in onCreate. That setup registers a purchase-update receiver and queries the
 * owned inventory, which isLocked reads on every bind. onDestroy disposes the helper and sets it
 * to null, so late billing callbacks return early.
 */
package com.zalradex.coloring.book.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.billing.BillingHelper;
import com.zalradex.coloring.book.billing.BillingResult;
import com.zalradex.coloring.book.billing.Inventory;
import com.zalradex.coloring.book.billing.Purchase;
import com.zalradex.coloring.book.billing.PurchaseReceiver;
import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.editor.EditorActivity;
import com.zalradex.coloring.book.ui.LabelPageView;
import com.zalradex.coloring.book.util.AppRateUtil;
import com.zalradex.coloring.book.util.Artwork;
import com.zalradex.coloring.book.util.BookTemplate;
import com.zalradex.coloring.book.util.DensityUtils;
import com.zalradex.coloring.book.util.GridSpacingDecoration;
import com.zalradex.coloring.book.util.Library;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import me.melretix.opt.ScreenHost;
import me.melretix.opt.api.AdManager;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetialActivity extends ScreenHost implements PurchaseReceiver.BillingCallback {
  private Toolbar toolbar;
  /**
   * Stays null until setupAdapter runs, so onResume and both billing listeners check it before
   * refreshing.
   */
  private WorkAdapterBase<RecyclerView.ViewHolder> adapter;
  /**
   * Holds the last popup shown, so onBackPressed can close it before leaving the screen.
   */
  private EditHintPopup previewPopup;
  private Library category;
  /**
   * Non-empty only when the intent carried "categoryName". In that case, leaving the screen also
   * opens HomeActivity.
   */
  private String categoryName;
  private BillingHelper billingHelper;
  private PurchaseReceiver purchaseReceiver;
  private RecyclerView recyclerView;
  /**
   * Stays null until an inventory query or a purchase fills it. isLocked treats null as nothing
   * owned.
   */
  private Inventory inventory;
  private LibraryCatalog artStore = LibraryCatalog.getInstance();
  /**
   * Stays false unless the remote flag parses as true. While it is false, isLocked never locks a
   * page.
   */
  private boolean iapEnabled = false;

  private void setupViews() {
  }

  /**
   * The FlowerListAdapter constructor reads category.pages, so category must be set before this is
   * called.
   */
  private void setupAdapter() {
    adapter = new FlowerListAdapter(this);
    recyclerView.setAdapter(adapter);
  }

  // Ids of the pages that can be unlocked by an in-app purchase
  public static String ARTWORK_IDS = "animais_vol_v1_007_1,"
      + "animais_vol_v1_007_2,"
      + "animais_vol_v1_007_3,"
      + "animais_vol_v1_007_4,"
      + "animais_vol_v1_007_5,"
      + "animais_vol_v1_007_6,cats_v1_006,"
      + "cats_v1_007,"
      + "cats_v1_008,"
      + "floral_v1_005_1,"
      + "floral_v1_005_2,"
      + "floral_v1_005_3,"
      + "floral_v1_005_4,"
      + "floral_v1_005_5,"
      + "garden_v1_000_1,"
      + "garden_v1_000_2,"
      + "garden_v1_000_3,"
      + "mandala_v1_006,"
      + "mandala_v1_006_1,"
      + "mandala_v1_006_2,"
      + "messages_v1_005_1,"
      + "seaworld_v1_000,"
      + "garden_v1_001,"
      + "garden_v1_002,"
      + "garden_v1_003,"
      + "garden_v1_004,"
      + "garden_v1_005,"
      + "garden_v1_006,"
      + "garden_v1_007,"
      + "garden_v1_008,"
      + "garden_v1_009,"
      + "garden_v1_010,"
      + "seaworld_v1_001,"
      + "seaworld_v1_002,"
      + "seaworld_v1_003,"
      + "seaworld_v1_004,"
      + "seaworld_v1_005,"
      + "seaworld_v1_006,"
      + "seaworld_v1_007,"
      + "seaworld_v1_008,"
      + "seaworld_v1_009,"
      + "seaworld_v1_010,"
      + "dates_vol_v1_005,"
      + "dates_vol_v1_006,"
      + "canvas_v1_006,"
      + "canvas_v1_007,"
      + "canvas_v1_008,"
      + "famous_vol_v1_006,"
      + "famous_vol_v1_007,"
      + "famous_vol_v1_008,"
      + "music_v1_005,"
      + "music_v1_006,"
      + "music_v1_007,"
      + "music_v1_008,";

  private void showRateDialog() {
    // The layout is set on the window after show(). Showing an AlertDialog installs its own
    // content, which would replace a layout set earlier. Since the dialog is not cancelable, only
    // its two buttons close it.
    final android.support.v7.app.AlertDialog dialog =
        new android.support.v7.app.AlertDialog.Builder(this).create();
    dialog.setCancelable(false);
    dialog.show();
    dialog.getWindow().setContentView(R.layout.exit_app_comment);
    dialog.getWindow().findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.getWindow().findViewById(R.id.commentButton).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Opens this app's own store page and records through setShowComment(true) that the user
        // chose to comment.
        AppRateUtil.openStorePage(DetialActivity.this, DetialActivity.this.getPackageName());
        ColoringApplication.getInstance().setShowComment(true);
        dialog.dismiss();
      }
    });
  }

  /**
   * Callers must pass an EditHintPopup, or the cast throws. The popup is kept so the back key can
   * dismiss it, and it is placed at the top-left corner of R.id.main.
   */
  public void showPopup(PopupWindow infoPopupWindow) {
    previewPopup = (EditHintPopup) infoPopupWindow;
    infoPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.NO_GRAVITY, 0, 0);
  }

  void showError(String err) {
    showMessage("Error: " + err);
  }

  boolean isPurchaseValid(Purchase purchase) {
    purchase.getDeveloperPayload();
    return true;
  }

  /**
   * Uses the platform AlertDialog with a single OK button, which only closes it.
   */
  void showMessage(String msg) {
    AlertDialog.Builder bld = new AlertDialog.Builder(this);
    bld.setMessage(msg);
    bld.setNeutralButton("OK", null);
    bld.create().show();
  }

  void setBusy(boolean busy) {
  }

  @Override
  public void finish() {
    super.finish();
  }

  @Override
  public void queryInventory() {
    try {
      billingHelper.queryInventoryAsync(inventoryListener);
    }
    catch (BillingHelper.AsyncOperationException e) {
      showError("Error querying inventory. Another async operation in progress.");
    }
  }

  /**
   * The first parameter is the category name. Templates load in the background, and then the
   * category is looked up and the adapter built on the main thread.
   */
  class LoadCategoryTask extends AsyncTask<String, Void, Void> {
    String categoryId;
    @Override
    protected Void doInBackground(String... params) {
      categoryId = params[0];
      LibraryCatalog.getInstance().loadTemplates(categoryId);
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      try {
        // Capitalizes the first letter to match a catalog title, so "garden" becomes "Garden". If
        // no category matches, the adapter constructor fails on the null category, and the catch
        // leaves the list without an adapter.
        String categoryTitle = categoryId.substring(0, 1).toUpperCase() + categoryId.substring(1);
        category = artStore.findCategoryByTitle(categoryTitle);
        getSupportActionBar().setTitle(categoryTitle);
        setupAdapter();
      } catch (Exception ex) {
      }
    }
  }

  /**
   * A screen opened by name has HomeActivity started before it finishes, so the user returns to
   * home rather than to whatever launched it.
   */
  public void finishOrHome() {
    if (!TextUtils.isEmpty(categoryName)) {
      startActivity(new Intent(this, HomeActivity.class));
      finish();
    } else {
      finish();
    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Pass on the activity result to the helper for handling
    if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
      // not handled by the billing helper
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    // The first back press only closes an open popup. A later press leaves the screen.
    if (previewPopup != null && previewPopup.isShowing()) {
      previewPopup.dismiss();
    }
    else {
      finishOrHome();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_detial);
    String categoryTitle = getIntent().getStringExtra(LibraryCatalog.BOOK_NAME_KEY);
    categoryName = getIntent().getStringExtra("categoryName");
    if (!TextUtils.isEmpty(categoryTitle)) {
      category = artStore.findCategoryByTitle(categoryTitle);
    }
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowHomeEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(categoryTitle);
    recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
    // The decoration adds 36dp of spacing in one column. The adapter sizes each item to the screen
    // width minus twice that same spacing.
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    recyclerView.setHasFixedSize(true);
    final int spacing = DensityUtils.dpToPx(this, 36.0F);
    recyclerView.addItemDecoration(new GridSpacingDecoration(1, spacing, true));
    OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    // There are three cases. A name without a found category loads it asynchronously, a found
    // category builds the adapter now, and with neither the list stays empty.
    if (category == null && !TextUtils.isEmpty(categoryName)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        // From API 11 on, the thread pool runs this task in parallel rather than queueing it
        // behind other AsyncTasks on the serial executor.
        new LoadCategoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, categoryName);
      } else {
        new LoadCategoryTask().execute(categoryName);
      }
    } else if (category != null) {
      setupAdapter();
    }
    // Attached here and detached at the start of onDestroy.
    AdManager.getInstance().attachScreen(this);
    AdManager.getInstance().show(this, null);
    try {
      String open_iap = OnlineConfigAgent.getInstance().getConfigParams(this, "open_iap");
      // A missing or empty value gives false. Boolean.parseBoolean is true only for "true" in any
      // letter case, and any exception leaves the flag false.
      iapEnabled = TextUtils.isEmpty(open_iap) ? false : Boolean.parseBoolean(open_iap);
    } catch (Exception ex) {
    }
    // A category loaded later by LoadCategoryTask never gets a billing helper, so its locked pages
    // report an error when tapped.
    if (category != null && iapEnabled) {
      // Create the helper, passing it our context and the public key
      billingHelper = new BillingHelper(this, "YOUR_PLAY_LICENSE_PUBLIC_KEY");

      // enable debug logging
      billingHelper.enableDebugLogging(true);

      // Start setup; the listener is called once setup completes.
      billingHelper.startSetup(new BillingHelper.SetupListener() {
        @Override
        public void onSetupFinished(BillingResult result) {
          // The activity may already be destroyed when setup finishes, in which case billingHelper
          // is null. The receiver is registered only on success, which is why onDestroy checks it
          // for null.
          if (result.isSuccess() && billingHelper != null) {
            purchaseReceiver = new PurchaseReceiver(DetialActivity.this);
            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            registerReceiver(purchaseReceiver, filter);
            // Setup done, get an inventory of what we own.
            try {
              billingHelper.queryInventoryAsync(inventoryListener);
            } catch (BillingHelper.AsyncOperationException e) {
              showError("Error querying inventory. Another async operation in progress.");
            }
          }
        }
      });
    }
    setupViews();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.album_menu, menu);
    // The "more" item is hidden, so this menu shows only its other items.
    menu.findItem(R.id.moreButton).setVisible(false);
    return true;
  }

  @Override
  public void onDestroy() {
    // Detaching ads comes first. Then the receiver is unregistered and the helper disposed.
    // Setting the helper to null makes any pending billing callback return early.
    AdManager.getInstance().detachScreen(this);
    super.onDestroy();
    if (purchaseReceiver != null) {
      unregisterReceiver(purchaseReceiver);
    }
    if (billingHelper != null) {
      billingHelper.dispose();
      billingHelper = null;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finishOrHome();
        break;
      case R.id.rateButton:
        MobclickAgent.onEvent(this, "rate_btn");
        showRateDialog();
        break;
      case R.id.moreButton:
        MobclickAgent.onEvent(this, "more_btn");
        startActivity(new Intent(this, MoreActivity.class));
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    // Rebinds every row, so lock icons and images reflect changes made while another screen was
    // open.
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
    setupViews();
  }

  // Listener that's called when we finish querying the items we own
  BillingHelper.InventoryListener inventoryListener =
      new BillingHelper.InventoryListener() {
        @Override
        public void onQueryFinished(BillingResult result, Inventory inv) {
          // Returns early when the helper was disposed after the query started. On failure, the
          // previous inventory is kept.
          if (billingHelper == null) {
            return;
          }

          if (result.isFailure()) {
            showError("Failed to query inventory: " + result);
            return;
          }

          inventory = inv;

          // Update the UI
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      };
  // Listener that's called when a purchase is finished
  BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
      // if we were disposed of in the meantime, quit.
      if (billingHelper == null) {
        return;
      }

      if (result.isFailure()) {
        showError("Error purchasing: " + result);
        setBusy(false);
        return;
      }
      if (!isPurchaseValid(purchase)) {
        showError("Error purchasing. Authenticity verification failed.");
        setBusy(false);
        return;
      }
      // The query may not have finished yet, so an empty inventory is created to hold the
      // purchase.
      if (inventory == null) {
        inventory = new Inventory();
      }
      // purchase is valid.
      // Record ownership and update the UI.
      inventory.addPurchase(purchase);

      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }

      showMessage("Thank you for your excellent choice!");
      setBusy(false);
    }
  };

  /**
   * Items are the category pages plus up to three promotional Artwork entries. Each entry opens a
   * store page instead of an editor.
   */
  class FlowerListAdapter extends WorkAdapterBase<RecyclerView.ViewHolder> {

    private List<BookTemplate> items = new ArrayList<BookTemplate>();

    public FlowerListAdapter(Context context) {
      super(context);
      items.addAll(category.pages);
      // Each promo is inserted after a fixed time, and only if its app package is not installed.
      // Insert positions 1, 3 and 5 each count the earlier insertions. With 2 pages, the list
      // grows to 3 and then 4 items, and add(5) then throws. The catch then skips any later
      // inserts; with no pages at all, add(1) fails at once.
      try {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
        Date iapDate = sdf.parse("2017122401");
        if (System.currentTimeMillis() > iapDate.getTime() && !DensityUtils.isAppInstalled(DetialActivity.this, "org.colorfeel.coloring.book")) {
          Artwork cfWork = new Artwork();
          cfWork.packageName = "org.colorfeel.coloring.book";
          cfWork.imageUrl = "file:///android_asset/icon/cf3.png";
          cfWork.labelText = "FREE";
          items.add(1, cfWork);
        }
        Date iapDate2 = sdf.parse("2017122401");
        if (System.currentTimeMillis() > iapDate2.getTime() && !DensityUtils.isAppInstalled(DetialActivity.this, "com.colorfeel.coloring.book")) {
          Artwork cfWork = new Artwork();
          cfWork.packageName = "com.colorfeel.coloring.book";
          cfWork.imageUrl = "file:///android_asset/icon/2017.jpg";
          cfWork.labelText = "HOT";
          items.add(3, cfWork);
        }
        Date iapDate3 = sdf.parse("2017122401");
        if (System.currentTimeMillis() > iapDate3.getTime() && !DensityUtils.isAppInstalled(DetialActivity.this, "com.colorfeel.coloring")) {
          Artwork cfWork = new Artwork();
          cfWork.packageName = "com.colorfeel.coloring";
          cfWork.imageUrl = "file:///android_asset/icon/cf2.jpg";
          cfWork.labelText = "FREE";
          items.add(5, cfWork);
        }
      } catch (Exception ex) {
      }
    }

    private boolean isLocked(Library category, BookTemplate book) {
      // A page is locked only if all of these hold. Its name plus a comma appears in ARTWORK_IDS,
      // purchases are enabled, it has no saved workId, and it is not owned. The comma keeps
      // "mandala_v1_006" from matching through "mandala_v1_006_1,".
      return ARTWORK_IDS.contains(book.name+",") && iapEnabled && TextUtils.isEmpty(book.workId) && (inventory == null || !inventory.hasPurchase(book.name));
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public int getItemViewType(int position) {
      // Type 1 uses the labeled layout for Artwork promos, and type 0 is used for ordinary pages.
      return items.get(position) instanceof Artwork ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // itemWidth is set here, before any bind uses it. If dpToPx gives 108 px for 36dp on a 1080
      // px wide screen, each image is 1080 − 216 = 864 px square.
      final int spacing = DensityUtils.dpToPx(context, 36.0F);
      itemWidth = (DensityUtils.getScreenWidth(context) - (2 * spacing));
      if (viewType == 0) {
        View view = View.inflate(context, R.layout.item_flowers, null);
        return new FlowerViewHolder(view);
      }
      else {
        View view = View.inflate(context, R.layout.item_label_flowers, null);
        return new FlowerViewHolder(view);
      }
    }

    private int itemWidth;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      // Both view types build a FlowerViewHolder, so this cast holds for every row.
      FlowerViewHolder flowerViewHolder = (FlowerViewHolder) viewHolder;
      final BookTemplate book = items.get(position);
      if (isLocked(category, book)) {
        flowerViewHolder.lockIcon.setVisibility(View.VISIBLE);
      }
      else {
        flowerViewHolder.lockIcon.setVisibility(View.GONE);
      }
      if (book instanceof Artwork) {
        ((LabelPageView)flowerViewHolder.flowerImage).setLabelText(((Artwork)book).labelText);
      }
      flowerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            // The book is looked up again at click time by its current adapter position. A
            // position of -1 makes get() throw, and the outer catch reports that as an error.
            int pos = flowerViewHolder.getAdapterPosition();
            final BookTemplate book = items.get(flowerViewHolder.getAdapterPosition());
            if (isLocked(category, book)) {
              try {
                if (billingHelper != null && billingHelper.isSetupDone()) {
                  // The result of the purchase screen, under request code 10001, arrives in
                  // onActivityResult, which passes it to the helper.
                  billingHelper.launchPurchaseFlow(
                      DetialActivity.this,
                      book.name,
                      10001,
                      purchaseListener);
                } else {
                  showError("Google service not installed, can not pay to unlock!");
                }
              } catch (Exception ex) {
                showError(ex.getMessage());
              }
            }
            else {
              if (book instanceof Artwork) {
                String appId = ((Artwork)book).packageName;
                AppRateUtil.openStorePage(DetialActivity.this, appId);
              }
              else if (TextUtils.isEmpty(book.workId)) {
                // A PNG page is line art for the fill editor, which takes the page as
                // MyCreationActivity hands it on.
                boolean fill = book.indexFile.endsWith(".png");
                Intent intent = new Intent(context, fill ? EditActivity.class : EditorActivity.class);
                // A fresh template is used so the catalog page keeps its empty workId and stays a
                // blank page in the list.
                BookTemplate newBook = new BookTemplate();
                newBook.indexFile = book.indexFile;
                newBook.name = book.name;
                newBook.templateId = book.templateId;
                newBook.workId = (fill ? "" : "v3") + System.currentTimeMillis();
                newBook.thumbnailUrl = book.thumbnailUrl;
                if (fill) intent.putExtra(LibraryCatalog.PAGE_KEY, newBook);
                else intent.putExtra("name", newBook.workId + "_" + newBook.name);
                context.startActivity(intent);
              }
              else {
                // A page that already has a workId is saved work. It opens a popup given the row
                // position, the category's usePages and the adapter.
                DetialActivity.this.showPopup(new EditHintPopup(DetialActivity.this, items.get(pos), pos, category.usePages, adapter));
              }
            }
          } catch (Exception ex) {
            showError(ex.getMessage());
          }
        }
      });
      if (book instanceof Artwork) {
        // RGB_565 drops alpha and uses half the memory of ARGB_8888. centerInside fits each image
        // into the square item without cropping.
        Picasso.with(context)
            .load(((Artwork)book).imageUrl)
            .config(Bitmap.Config.RGB_565)
                .resize(itemWidth, itemWidth)
                .centerInside()
            .into(flowerViewHolder.flowerImage);
      }
      else {
        Picasso.with(context)
            .load(book.getDisplayUrl())
            .config(Bitmap.Config.RGB_565)
                .resize(itemWidth, itemWidth)
                .centerInside()
            .into(flowerViewHolder.flowerImage);
      }
    }

    class FlowerViewHolder extends RecyclerView.ViewHolder {

      private ImageView flowerImage;
      private ImageView lockIcon;

      /**
       * Setting the minimum size to the same square width as the adapter reserves the row's space
       * before Picasso delivers the image.
       */
      public FlowerViewHolder(View view) {
        super(view);
        final int spacing = DensityUtils.dpToPx(context, 36.0F);
        final int itemWidth = (DensityUtils.getScreenWidth(context) - (2 * spacing));
        flowerImage = (ImageView) view.findViewById(R.id.flowers_file);
        flowerImage.setMinimumWidth(itemWidth);
        flowerImage.setMinimumHeight(itemWidth);
        lockIcon = (ImageView)view.findViewById(R.id.lock);
      }
    }
  }
}
