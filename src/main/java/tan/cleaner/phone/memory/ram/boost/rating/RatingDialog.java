/*
 * A dialog for picking one to five stars and then either offering a Play Store rating or closing.
 * All buttons route to one onClick. Cases that return keep the dialog open, while cases that break
 * fall through to dismiss. Choosing five stars and pressing OK swaps the layout to a Play Store
 * prompt. Fewer stars, or rating now, turn the prompt off through AppPrefs, and cancel stores
 * remind settings instead. onCreate must run before setStar, because it fills the star view
 * fields.
 */
package tan.cleaner.phone.memory.ram.boost.rating;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import tan.cleaner.phone.memory.ram.boost.R;

/**
 * The rating dialog.
 *
 */
public class RatingDialog extends Dialog implements View.OnClickListener {

    private ImageView star1, star2, star3, star4, star5;
    /**
     * True only when the latest selection was five stars.
     */
    private boolean fiveStars;
    /**
     * OK does nothing until this is set by any setStar call.
     */
    private boolean starSelected;
    /**
     * Toggled by the two reason rows, which also swap their radio images.
     */
    private boolean reasonAd = true;
    private boolean ratingAllowed;

    public RatingDialog(Context context, boolean ratingAllowed) {
        super(context);
        // A transparent window background leaves only the layout's own drawables visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.ratingAllowed = ratingAllowed;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        switch (id) {
            case R.id.rate_1:
                setStar(1);
                return;
            case R.id.rate_2:
                setStar(2);
                return;

            case R.id.rate_3:
                setStar(3);
                return;
            case R.id.rate_4:
                setStar(4);
                return;
            case R.id.rate_5:
                setStar(5);
                return;
            case R.id.ok_button:
                if (!starSelected) {
                    return;
                }
                // The dialog stays open here, showing only the Play Store layout so the user can
                // tap now_button.
                if (fiveStars) {
                    // show google play rate
                    findViewById(R.id.message_1).setVisibility(View.GONE);
                    findViewById(R.id.message_2).setVisibility(View.GONE);
                    findViewById(R.id.message_3).setVisibility(View.VISIBLE);
                    findViewById(R.id.message_4).setVisibility(View.VISIBLE);
                    findViewById(R.id.star_layout).setVisibility(View.GONE);
                    findViewById(R.id.button_layout).setVisibility(View.GONE);
                    findViewById(R.id.gp_rate_layout).setVisibility(View.VISIBLE);
                    return;
                } else {
                    // Any rating from one to four turns off future prompts, then breaks to
                    // dismiss.
                    AppPrefs.setAgreeShowDialog(getContext(), false);
                }
                break;
            case R.id.reason_btn:
                break;
            case R.id.now_button:
                // rate on Google Play
                final String appPackageName = getContext().getPackageName();
                // ACTION_VIEW with the https details URI opens the store listing in whatever app
                // handles it.
                intent = new Intent(Intent.ACTION_VIEW,
                        PlayStoreLinks.playStoreUri(appPackageName));
                getContext().startActivity(intent);
                AppPrefs.setAgreeShowDialog(getContext(), false);
                break;

            case R.id.cancel_button:
                // Cancelling records the remind settings instead of turning the prompt off.
                AppPrefs.setRemindInterval(getContext());
                AppPrefs.setRemindDay(getContext());
                break;

            case R.id.reason_ad:
                reasonAd = true;
                ((ImageView) findViewById(R.id.reason_ad_radio)).setImageResource(R.drawable.radio_selected);
                ((ImageView) findViewById(R.id.reason_other_radio))
                        .setImageResource(R.drawable.radio_unselected);
                return;

            case R.id.reason_other:
                reasonAd = false;
                ((ImageView) findViewById(R.id.reason_ad_radio)).setImageResource(R.drawable.radio_unselected);
                ((ImageView) findViewById(R.id.reason_other_radio)).setImageResource(R.drawable.radio_selected);
                return;
            default:
                return;
        }

        // Reached only from OK with fewer than five stars, reason_btn, now_button and
        // cancel_button.
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or the lookups return null.
        setContentView(R.layout.dialog_rating);
        star1 = findViewById(R.id.star_1);
        star2 = findViewById(R.id.star_2);
        star3 = findViewById(R.id.star_3);
        star4 = findViewById(R.id.star_4);
        star5 = findViewById(R.id.star_5);

        findViewById(R.id.rate_1).setOnClickListener(this);
        findViewById(R.id.rate_2).setOnClickListener(this);
        findViewById(R.id.rate_3).setOnClickListener(this);
        findViewById(R.id.rate_4).setOnClickListener(this);
        findViewById(R.id.rate_5).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.now_button).setOnClickListener(this);
        findViewById(R.id.reason_ad).setOnClickListener(this);
        findViewById(R.id.reason_other).setOnClickListener(this);
        findViewById(R.id.reason_btn).setOnClickListener(this);

    }

    /**
     * Lights stars 1 through n and dims the rest; for example, setStar(3) lights stars 1 to 3 and
     * dims 4 and 5. Any other number leaves the star images unchanged but still marks a selection.
     */
    public void setStar(int numberSelected) {
        switch (numberSelected) {
            case 1:
                star1.setImageResource(R.drawable.rate_star_on);
                star2.setImageResource(R.drawable.rate_star_off);
                star3.setImageResource(R.drawable.rate_star_off);
                star4.setImageResource(R.drawable.rate_star_off);
                star5.setImageResource(R.drawable.rate_star_off);
                fiveStars = false;
                break;
            case 2:
                star1.setImageResource(R.drawable.rate_star_on);
                star2.setImageResource(R.drawable.rate_star_on);
                star3.setImageResource(R.drawable.rate_star_off);
                star4.setImageResource(R.drawable.rate_star_off);
                star5.setImageResource(R.drawable.rate_star_off);
                fiveStars = false;
                break;
            case 3:
                star1.setImageResource(R.drawable.rate_star_on);
                star2.setImageResource(R.drawable.rate_star_on);
                star3.setImageResource(R.drawable.rate_star_on);
                star4.setImageResource(R.drawable.rate_star_off);
                star5.setImageResource(R.drawable.rate_star_off);
                fiveStars = false;
                break;
            case 4:
                star1.setImageResource(R.drawable.rate_star_on);
                star2.setImageResource(R.drawable.rate_star_on);
                star3.setImageResource(R.drawable.rate_star_on);
                star4.setImageResource(R.drawable.rate_star_on);
                star5.setImageResource(R.drawable.rate_star_off);
                fiveStars = false;
                break;
            case 5:
                star1.setImageResource(R.drawable.rate_star_on);
                star2.setImageResource(R.drawable.rate_star_on);
                star3.setImageResource(R.drawable.rate_star_on);
                star4.setImageResource(R.drawable.rate_star_on);
                star5.setImageResource(R.drawable.rate_star_on);
                fiveStars = true;
                break;
        }

        // Restyles OK once a choice exists, matching the starSelected gate.
        findViewById(R.id.ok_button).setBackgroundResource(
                R.drawable.dialog_ok_btn_bg);

        starSelected = true;
    }

}
