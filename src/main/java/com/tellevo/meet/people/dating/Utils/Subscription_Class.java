/*
 * Shows a premium-plan dialog and runs in-app subscription purchases through the Checkout billing
 * library, bound to the given activity. Each constructor starts a Checkout from the shared Billing
 * object, and initDialog then builds the dialog, loads SKU prices for one of two product lists and
 * auto-scrolls a feature pager. The chosen plan index and dialog type are kept in fields so
 * PurchaseListener can record the purchased entitlement in Prefrancemanager when a purchase
 * succeeds. The hosting activity must forward its results to activityResult, or purchase flows
 * never finish.
 */
package com.tellevo.meet.people.dating.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.tellevo.meet.people.dating.Activity.Privacy_Activity;
import com.tellevo.meet.people.dating.Adapter.Premium_Viewpager_Adapter;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.Fragment.Dating_Fragment;
import com.tellevo.meet.people.dating.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nonnull;

import me.relex.circleindicator.CircleIndicator;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

public class Subscription_Class {

    private final Activity activity;
    /**
     * Set only by the two-argument constructor; initDialog with type 2 calls it on close and on
     * purchase success, so type 2 requires that constructor.
     */
    Dating_Fragment dating_fragment;
    /**
     * Plan product ids in display order; index 0, 1 and 2 match the first, second and third plan
     * views and the value of sub.
     */
    private final List<String> SKUS_REGULAR = Arrays.asList(new String[]{"com.tellevo.meet.people.dating_weekly_19.99",
            "com.tellevo.meet.people.dating_monthly_69.99", "com.tellevo.meet.people.dating_yearly_499.99"});
    private final List<String> SKUS_SWIPE = Arrays.asList(new String[]{"com.tellevo.meet.people.dating_weekly_50likes_2.99",
            "com.tellevo.meet.people.dating_weekly_100likes_3.99",
            "com.tellevo.meet.people.dating_weekly_500likes_14.99"});
    /**
     * Static so the activity can reach it through activityResult; each new instance replaces the
     * previous checkout.
     */
    public static ActivityCheckout mCheckout;
    private Inventory.Products mSkuDetailsList;
    /**
     * Index into SKUS of the selected plan, set by the plan click listeners and read both when
     * starting a purchase and in PurchaseListener.onSuccess.
     */
    private int sub;
    private Dialog premium_dialog;
    private Timer timer;
    /**
     * Next pager page the auto-scroll moves to; also updated by manual swipes through the
     * page-change listener.
     */
    private int currentPage;
    /**
     * Auto-scroll start delay and repeat interval in milliseconds, set in initDialog.
     */
    private int DELAY_MS, PERIOD_MS;
    private LinearLayout continue_payment;
    /**
     * Points to SKUS_REGULAR or SKUS_SWIPE, depending on the type passed to initDialog.
     */
    List<String> SKUS = new ArrayList<>();
    /**
     * Holds the SKUs returned by the inventory load; an empty list is treated as "no plans
     * available" by the continue button.
     */
    ArrayList<Sku> skuItemArrayList = new ArrayList<>();
    /**
     * Copy of the initDialog type for PurchaseListener, which runs after initDialog has returned.
     */
    int temp_type;

    public Subscription_Class(Activity activity) {
        this.activity = activity;
        setUpBilling();
    }


    public Subscription_Class(Activity activity, Dating_Fragment dating_fragment) {
        this.activity = activity;
        this.dating_fragment = dating_fragment;
        setUpBilling();
    }

    /**
     * Checkout.forActivity binds the billing connection to the activity, and start() must run
     * before loadInventory or any purchase flow.
     */
    private void setUpBilling() {
        Billing billing = Prefrancemanager.get(activity).getBilling();
        mCheckout = Checkout.forActivity(activity, billing);
        mCheckout.start();
    }


    /**
     * The three label arrays ss2 and ss3 are indexed 0 to 2, so each needs at least three entries;
     * pre_regular_title and ss1 feed the pager, and the title count sets where auto-scroll wraps.
     */
    public void initDialog(final int type, final String[] pre_regular_title, final String[] ss1, final String[] ss2, final String[] ss3) {
        temp_type = type;

        LinearLayout p_1, p_2, p_3;

        currentPage = 0;
        DELAY_MS = 500;
        PERIOD_MS = 3000;

        premium_dialog = new Dialog(activity, R.style.WideDialog);
        premium_dialog.setContentView(R.layout.premium_dialog);
        premium_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        premium_dialog.getWindow().getAttributes().dimAmount = 0.85f;
        premium_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        TextView no_btn = premium_dialog.findViewById(R.id.no_btn);
        CircleIndicator indicator = premium_dialog.findViewById(R.id.indicator);
        ImageView close_btn = premium_dialog.findViewById(R.id.close_btn);

        p_1 = premium_dialog.findViewById(R.id.p_1);
        p_2 = premium_dialog.findViewById(R.id.p_2);
        p_3 = premium_dialog.findViewById(R.id.p_3);

        continue_payment = premium_dialog.findViewById(R.id.continue_payment);

        CustomTextView premium_period_1 = premium_dialog.findViewById(R.id.premium_period_1);
        CustomTextView premium_period_2 = premium_dialog.findViewById(R.id.premium_period_2);
        CustomTextView premium_period_3 = premium_dialog.findViewById(R.id.premium_period_3);

        CustomTextView premium_prise_1 = premium_dialog.findViewById(R.id.premium_prise_1);
        CustomTextView premium_prise_2 = premium_dialog.findViewById(R.id.premium_prise_2);
        CustomTextView premium_prise_3 = premium_dialog.findViewById(R.id.premium_prise_3);

        CustomTextView week1 = premium_dialog.findViewById(R.id.week1);
        CustomTextView week2 = premium_dialog.findViewById(R.id.week2);
        CustomTextView week3 = premium_dialog.findViewById(R.id.week3);

        CustomTextView privacy = premium_dialog.findViewById(R.id.privacy);
        CustomTextView terms = premium_dialog.findViewById(R.id.terms);

        premium_period_1.setText(ss2[0]);
        premium_period_2.setText(ss2[1]);
        premium_period_3.setText(ss2[2]);

        // Type 0 shows the regular plans with larger period text and hides the week labels; any
        // other type shows the swipe plans with the week labels.
        if (type == 0) {
            premium_period_1.setTextSize(14f);
            premium_period_2.setTextSize(14f);
            premium_period_3.setTextSize(14f);
            SKUS = SKUS_REGULAR;
            week1.setVisibility(View.GONE);
            week2.setVisibility(View.GONE);
            week3.setVisibility(View.GONE);
        } else {
            premium_period_1.setTextSize(11f);
            premium_period_2.setTextSize(11f);
            premium_period_3.setTextSize(11f);
            SKUS = SKUS_SWIPE;
            week1.setVisibility(View.VISIBLE);
            week2.setVisibility(View.VISIBLE);
            week3.setVisibility(View.VISIBLE);
        }

        // Asks for both the user's existing subscription purchases and the details of the three
        // SKUs in the current list.
        final Inventory.Request request = Inventory.Request.create();
        request.loadPurchases(ProductTypes.SUBSCRIPTION);
        request.loadSkus(ProductTypes.SUBSCRIPTION, SKUS);

        mCheckout.loadInventory(request, new Inventory.Callback() {
            @Override
            public void onLoaded(@Nonnull Inventory.Products products) {
                mSkuDetailsList = products;
                Inventory.Product mSubscription = mSkuDetailsList.get(ProductTypes.SUBSCRIPTION);
                // Prices are placed by matching each returned SKU id, ignoring case, against SKUS
                // positions 0 to 2, so the order of the returned SKUs does not matter.
                for (Sku sku : mSubscription.getSkus()) {
                    skuItemArrayList.add(sku);

                    if (sku.id.code.equalsIgnoreCase(SKUS.get(0)))
                        premium_prise_1.setText(sku.price);

                    else if (sku.id.code.equalsIgnoreCase(SKUS.get(1)))
                        premium_prise_2.setText(sku.price);

                    else if (sku.id.code.equalsIgnoreCase(SKUS.get(2)))
                        premium_prise_3.setText(sku.price);
                }

                // No SKUs loaded: fall back to the given price labels
                if (skuItemArrayList.size() == 0) {
                    premium_prise_1.setText(ss3[0]);
                    premium_prise_2.setText(ss3[1]);
                    premium_prise_3.setText(ss3[2]);
                }
            }
        });

        final ViewPager premium_view = premium_dialog.findViewById(R.id.premium_view);
        premium_view.setAdapter(new Premium_Viewpager_Adapter(activity, pre_regular_title, ss1));
        indicator.setViewPager(premium_view);

        premium_view.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // The Handler is bound to the thread that calls initDialog, so Update runs there while the
        // Timer only posts to it from its own thread.
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // With three titles, ticks show pages 0, 1 and 2, leaving currentPage at 3; that
                // equals the length, so the next tick wraps to page 0.
                if (currentPage == pre_regular_title.length) {
                    currentPage = 0;
                }
                premium_view.setCurrentItem(currentPage, true);
                currentPage++;
            }
        };

        timer = new Timer(); // This will create a new Thread
        timer.schedule(new TimerTask() { // task to be scheduled

            @Override
            public void run() {
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);


        // The middle plan is the default selection until a plan view is tapped.
        sub = 1;
        p_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sub = 0;
                // Each plan listener tints its own background with the theme colour and the other
                // two white, so only one plan appears selected.
                p_1.getBackground().setColorFilter(activity.getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP);
                p_2.getBackground().setColorFilter(activity.getResources().getColor(R.color.White), PorterDuff.Mode.SRC_ATOP);
                p_3.getBackground().setColorFilter(activity.getResources().getColor(R.color.White), PorterDuff.Mode.SRC_ATOP);
            }
        });

        p_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sub = 1;
                p_1.getBackground().setColorFilter(activity.getResources().getColor(R.color.White), PorterDuff.Mode.SRC_ATOP);
                p_2.getBackground().setColorFilter(activity.getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP);
                p_3.getBackground().setColorFilter(activity.getResources().getColor(R.color.White), PorterDuff.Mode.SRC_ATOP);
            }
        });

        p_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sub = 2;
                p_1.getBackground().setColorFilter(activity.getResources().getColor(R.color.White), PorterDuff.Mode.SRC_ATOP);
                p_2.getBackground().setColorFilter(activity.getResources().getColor(R.color.White), PorterDuff.Mode.SRC_ATOP);
                p_3.getBackground().setColorFilter(activity.getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP);
            }
        });

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premium_dialog.dismiss();
                // Type 2 also tells the fragment the dialog closed; other types only dismiss.
                if (type == 2) {
                    dating_fragment.onDialogClose();
                }
            }
        });

        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premium_dialog.dismiss();
                if (type == 2) {
                    dating_fragment.onDialogClose();
                }
            }
        });

        continue_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears any earlier purchase flow so that startPurchaseFlow below can register a
                // new listener.
                mCheckout.destroyPurchaseFlow();

                // The button is disabled while a purchase starts; each branch below re-enables it
                // either at once or later.
                continue_payment.setClickable(false);
                if (sub == 99) {
                    continue_payment.setClickable(true);
                    Toast.makeText(activity, "Please select subscription plan!", Toast.LENGTH_SHORT).show();
                } else if (skuItemArrayList == null || skuItemArrayList.size() == 0) {
                    continue_payment.setClickable(true);
                    Toast.makeText(activity, "Currently there are no subscription plan available!", Toast.LENGTH_SHORT).show();
                } else {
                    Sku mSku = null;
                    for (Sku sku : skuItemArrayList) {
                        // Finds the loaded SKU whose id matches the selected plan; if none
                        // matches, no flow starts but the button is still re-enabled after the
                        // delay.
                        if (sku.id.code.equalsIgnoreCase(SKUS.get(sub))) {
                            mSku = sku;
                            break;
                        }
                    }

                    if (mSku != null)
                        mCheckout.startPurchaseFlow(mSku, null, new PurchaseListener());

                    // Re-enables the button 3000 ms after the tap, whatever the purchase outcome,
                    // so repeated taps in that window are ignored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            continue_payment.setClickable(true);
                        }
                    }, 3000);
                }
            }
        });


        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, Privacy_Activity.class);
                intent.putExtra("type", 0);
                activity.startActivity(intent);
            }
        });


        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, Privacy_Activity.class);
                intent.putExtra("type", 1);
                activity.startActivity(intent);
            }
        });


        premium_dialog.show();
        // Because the dialog is non-cancelable, the back key and outside taps do not dismiss it;
        // only the close and no buttons do.
        premium_dialog.setCancelable(false);
    }

    /**
     * Gets the result of startPurchaseFlow; EmptyRequestListener lets it override only the success
     * and error callbacks.
     */
    private class PurchaseListener extends EmptyRequestListener<Purchase> {

        @Override
        public void onSuccess(@Nonnull Purchase purchase) {
            // Type 0 records a regular subscription only; types 1 and 2 record a swipe
            // subscription and a card total chosen by sub, for example sub 0 gives 550, 1 gives
            // 150 and 2 gives 100.
            if (temp_type == 0) {
                Prefrancemanager.putSubscriptionRegular(true);
            } else if (temp_type == 1) {
                Prefrancemanager.putSubscriptionSwipe(true);
                if (sub == 0)
                    Prefrancemanager.putTotalCard(550);
                else if (sub == 1)
                    Prefrancemanager.putTotalCard(150);
                else if (sub == 2)
                    Prefrancemanager.putTotalCard(100);
            } else if (temp_type == 2) {

                if (sub == 0)
                    Prefrancemanager.putTotalCard(550);
                else if (sub == 1)
                    Prefrancemanager.putTotalCard(150);
                else if (sub == 2)
                    Prefrancemanager.putTotalCard(100);

                Prefrancemanager.putSubscriptionSwipe(true);
                // Type 2 also calls the fragment back so it can react to the new entitlement.
                dating_fragment.onPurchaseSuccess();
            }
        }

        @Override
        public void onError(int response, @Nonnull Exception e) {
            // 7: item already owned
            if (response == 7) {
                Toast.makeText(activity, "You have already paid for this subscription plan!", Toast.LENGTH_SHORT).show();
            } else {
                // On the already-owned response the button stays disabled until the 3000 ms
                // re-enable; other errors re-enable it at once.
                continue_payment.setClickable(true);
                Toast.makeText(activity, "Failed to purchase!Please try again later!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Must be called from the host activity's onActivityResult so Checkout receives the billing
     * screen's result and can call PurchaseListener; it does nothing before any instance has been
     * built.
     */
    public static void activityResult(int requestCode, int resultCode, Intent data) {
        if (mCheckout != null) {
            mCheckout.onActivityResult(requestCode, resultCode, data);
        }
    }

}
