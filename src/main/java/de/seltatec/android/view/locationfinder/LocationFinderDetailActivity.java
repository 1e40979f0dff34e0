/*
 * Shows one address, passed in the launching intent under the "address" extra, as a detail screen.
 * onCreate picks a theme and either a full-screen toolbar layout or a floating card dialog, binds
 * the views, wires tap handlers, and finally calls showAddress to fill them in. Optional fields
 * are hidden rather than left blank. Tapping the phone, mobile or email text hands off to the
 * dialer or a mail app using the address stored in a field, so those handlers and showAddress
 * depend on onCreate having read that extra first.
 */
package de.seltatec.android.view.locationfinder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;
import de.seltatec.android.core.utils.UIUtils;
import de.seltatec.android.core.utils.graphics.ImageUtils;
import de.seltatec.android.view.BasicActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.apache.commons.lang3.StringUtils;

public class LocationFinderDetailActivity extends BasicActivity {

    private Toolbar toolbar;
    private View dialogHeader;
    private ImageView picture;
    private TextView area;
    private TextView title;
    private TextView street;
    private TextView city;
    private TextView phoneLabel;
    private TextView phone;
    private LinearLayout phoneLayout;
    private TextView mobileLabel;
    private TextView mobile;
    private LinearLayout mobileLayout;
    private TextView fax;
    private TextView emailLabel;
    private TextView email;
    private LinearLayout emailLayout;

    /**
     * Read from the intent extra in onCreate and then used by showAddress and the three tap
     * handlers, none of which check it before use.
     */
    private Location.Address address;
    /**
     * True when the device_size string resource is "XLARGE". It decides the theme and whether the
     * screen is laid out as a floating card with its own close button or with the toolbar.
     */
    private boolean isXLarge;

    private void dialMobile() {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed. fromParts puts the number into the tel: URI as its
        // scheme-specific part.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", address.mobile, null));
        startActivity(intent);
    }

    private void dialPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", address.phone, null));
        startActivity(intent);
    }

    private void composeEmail() {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps. The recipient
        // goes in EXTRA_EMAIL, which must be a String array.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address.email});
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        startActivity(intent);
    }

    private void showAddress() {
        title.setText(address.company);

        // Each optional field is shown only when it is not blank, meaning not null, empty or
        // whitespace. Otherwise it is set to GONE, so it leaves no empty gap in the layout.
        if (StringUtils.isNotBlank(address.area)) {
            area.setVisibility(View.VISIBLE);
            area.setText(address.area);
        } else {
            area.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(address.addressLine)) {
            street.setVisibility(View.VISIBLE);
            street.setText(address.addressLine);
        } else {
            street.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(address.city)) {
            city.setVisibility(View.VISIBLE);
            // Zip and city are joined with a space and trimmed, so an empty zip with city
            // "Leipzig" gives " Leipzig", which trims to "Leipzig".
            city.setText(StringUtils.trim(address.zip + " " + address.city));
        } else {
            city.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(address.phone)) {
            phoneLayout.setVisibility(View.VISIBLE);
            phone.setText(address.phone);
            // The label and the number are separate views inside one layout, so only the number
            // carries the dial tap handler. Fax, by contrast, is a single combined text with no
            // handler.
            phoneLabel.setText(getString(R.string.lvb_common_phone) + ": ");
        } else {
            phoneLayout.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(address.mobile)) {
            mobileLayout.setVisibility(View.VISIBLE);
            mobile.setText(address.mobile);
            mobileLabel.setText(getString(R.string.lvb_common_mobile) + ": ");
        } else {
            mobileLayout.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(address.fax)) {
            fax.setVisibility(View.VISIBLE);
            fax.setText(getString(R.string.lvb_common_fax) + ": " + address.fax);
        } else {
            fax.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(address.email)) {
            emailLayout.setVisibility(View.VISIBLE);
            email.setText(address.email);
            emailLabel.setText(getString(R.string.lvb_common_email) + ": ");
        } else {
            emailLayout.setVisibility(View.GONE);
        }

        String imageUrl = address.imageUrl;
        if(StringUtils.isBlank(imageUrl)) {
            picture.setVisibility(View.GONE);
        } else {
            picture.setVisibility(View.VISIBLE);

            GlideApp.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .dontAnimate()
                    .listener(new RequestListener<Bitmap>() {
                             @Override
                             public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                 // Returning false lets Glide go on with its default handling,
                                 // which puts the bitmap or the error state into the target.
                                 return false;
                             }

                             @Override
                             public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                 // Fit the image to the view width, its height capped at 1.5 times that width
                                 int neededHeight = Math.min((int) Math.round(picture.getWidth() * 1.5), (int) Math.ceil(resource.getHeight() * picture.getWidth() / resource.getWidth()));
                                 // The width is scaled to keep the bitmap's aspect ratio at the
                                 // chosen height. Example: view width 600 and bitmap 400x1000 give
                                 // a fitted height of 1500, capped at 900, so the width becomes
                                 // 400*900/1000 = 360.
                                 int neededWidth = resource.getWidth() * neededHeight / resource.getHeight();

                                 ViewGroup.LayoutParams layoutParams = picture.getLayoutParams();
                                 layoutParams.width = neededWidth;
                                 // The height is also kept no taller than the view's current
                                 // height. This respects a fixed height set earlier, such as 45%
                                 // of the card on XLARGE devices.
                                 layoutParams.height = Math.min(picture.getHeight(), neededHeight);
                                 // The layout params object was changed in place rather than
                                 // through setLayoutParams, so a layout pass has to be requested
                                 // for the new size to apply.
                                 picture.requestLayout();

                                 return false;
                             }
                         })
                    .optionalCenterInside().into(picture);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the inflated views
        // will not use it. On XLARGE devices the activity keeps its declared theme.
        this.isXLarge = getResources().getString(R.string.device_size).equals("XLARGE");
        if(!isXLarge) setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.locationfinder_detail);

        toolbar = findViewById(R.id.toolbar);
        UIUtils.applyInsetMargins(toolbar, true, false);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title is cleared so the toolbar shows only the up arrow.
        setTitle("");

        UIUtils.applyInsetMargins(findViewById(R.id.scrollview), false, true);

        dialogHeader = findViewById(R.id.dialog_header);
        picture = findViewById(R.id.image_picture);
        area = findViewById(R.id.textview_locationfinder_area);
        title = findViewById(R.id.textview_locationfinder_title);
        street = findViewById(R.id.textview_locationfinder_street);
        city = findViewById(R.id.textview_locationfinder_city);
        phoneLabel = findViewById(R.id.textview_locationfinder_phone_label);
        phone = findViewById(R.id.textview_locationfinder_phone);
        mobileLabel = findViewById(R.id.textview_locationfinder_mobile_label);
        mobile = findViewById(R.id.textview_locationfinder_mobile);
        fax = findViewById(R.id.textview_locationfinder_fax);
        emailLabel = findViewById(R.id.textview_locationfinder_email_label);
        email = findViewById(R.id.textview_locationfinder_email);
        phoneLayout = findViewById(R.id.layout_locationfinder_phone);
        mobileLayout = findViewById(R.id.layout_locationfinder_mobile);
        emailLayout = findViewById(R.id.layout_locationfinder_email);

        if (isXLarge) {
            Window w = getWindow();
            // A transparent window background lets only the card show, which makes the activity
            // look like a dialog over the previous screen.
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            CardView cardView = findViewById(R.id.cardview_locationfinder);
            // A 15dp corner radius, converted to pixels for this screen's density.
            cardView.setRadius(ImageUtils.dpToPx(this, 15));

            TextView dialogTitle = findViewById(R.id.textview_dialog_title);
            // INVISIBLE hides the dialog title but keeps its space in the header, unlike GONE.
            dialogTitle.setVisibility(View.INVISIBLE);

            Button dialogCloseButton = findViewById(R.id.button_dialog_close);
            dialogCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LocationFinderDetailActivity.this.finish();
                }
            });
            findViewById(R.id.view_dialog_header_separator).setVisibility(View.GONE);
            dialogHeader.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);

            // This cast needs the card's parent to be a LinearLayout; the picture's cast below
            // needs the same of its parent.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();

            if (getResources().getString(R.string.device_size).equals("XLARGE")) {
                Window window = getWindow();
                Point size = new Point();
                window.getWindowManager().getDefaultDisplay().getSize(size);
                int screenWidth = size.x;
                int screenHeight = size.y;

                // The card takes three quarters of the display in each direction, and the picture
                // takes 45% of the card's height. A 1600x2560 display gives a 1200x1920 card and
                // an 864-pixel picture height; the int casts truncate.
                params.width = (int) (screenWidth * 0.75);
                params.height = (int) (screenHeight * 0.75);
                cardView.setLayoutParams(params);
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) picture.getLayoutParams();
                params2.height = (int) (params.height * 0.45);
                picture.setLayoutParams(params2);
            }

        } else {
            dialogHeader.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
        }

        // The address is read after the views are bound but before showAddress, which fills them
        // in from it.
        address = getIntent().getParcelableExtra("address");

        // Listeners are registered whether or not the field is shown; a view set to GONE receives
        // no taps.
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                composeEmail();
            }
        });

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialPhone();
            }
        });

        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialMobile();
            }
        });


        // Called last because it needs both the bound views and the address.
        showAddress();
    }


    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow reports android.R.id.home. Finishing returns to whichever
            // screen started this one.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
