/*
 * Runs one full-screen activity whose screen is picked by the TYPE extra and a JSON payload: a
 * login, register and forgot-password form, an auto-filled login, an ad, a Facebook share card, a
 * screenshot share card, or a welcome toast. onCreate stores the type in actionType and builds the
 * matching view tree in code, loading images from the TradeSession resource path. onResume then
 * sizes that tree for the orientation and starts the screen's work. Button handlers hand requests
 * to TradeSession. resultRunnable turns a numeric loginStatus into messages, panel switches or a
 * fading toast. Most exits pass through onLoginActivityFinish, which resets the session's login
 * flags.
 */
package com.cytedor.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.base.util.DecodeUtils;
import com.base.util.Logger;
import com.sdk.util.Tracker;
import com.cytedor.trade.web.TradeEngine;
import com.cytedor.trade.web.UserInfo;
import com.cytedor.trade.web.TradeSession;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Silences deprecation warnings for the older platform calls used throughout, such as
 * Display.getWidth, View.setBackgroundDrawable, the BitmapDrawable(Bitmap) constructor and
 * Configuration.locale.
 */
@SuppressWarnings("deprecation")
public class GameActivity extends Activity {
    /**
     * Holds the screen kind taken from the TYPE extra. onResume and onBackPressed test it with
     * literal.equals(actionType), so a null value matches no branch. A TYPE that matches no screen
     * builds no view, and onResume then does nothing for it.
     */
    private String actionType = "";

    /**
     * Path from the ScreenShotFile key, or empty when the key is missing or JSON null.
     * uploadScreenShot sends it, and result case 14 decodes it for the preview. An empty path
     * makes getLocalBitmap fail to open the file and return null, so the preview stays blank.
     */
    String screenShotFile;
    /**
     * Defaults to the string "false" when ScreenShotShareAuto is missing. Result case 14 starts an
     * upload without a tap only when this equals "true" exactly, so values like "TRUE" or "1"
     * leave the choice to the user.
     */
    private String screenShotAutoShare;
    /**
     * Title text for the share card, read only by result case 12. Null or empty leaves the title
     * view without text. It is package-private, so same-package code can set it before that case
     * runs.
     */
    String shareMessage;
    /**
     * Local file path of the share picture, read by result case 12. Null or empty skips loading. A
     * file that cannot be opened or decoded leaves the image view as it was.
     */
    String shareImagePath;

    // login
    private String autoLoginType;
    /**
     * These stay null unless AutoLoginType is "cytedor". A missing or JSON-null key becomes an
     * empty string rather than null.
     */
    private String autoLoginId;
    private String autoLoginPw;

    /**
     * E-mail field of the forgot-password panel; resizeLoginLayout resets its width. Like the
     * register fields below, it is package-private, so same-package listeners built with this
     * activity can read it.
     */
    EditText forgetEmailInput;

    /**
     * ID, password and e-mail fields of the register panel. The filters set in initLoginLayout
     * limit them to 64, 32 and 256 characters.
     */
    EditText regIdInput;
    EditText regPasswordInput;
    EditText regEmailInput;

    /**
     * Result code of the latest request. onResume copies it from TradeSession for go2login.
     * resultRunnable switches on codes 1 to 15 and writes the code back to TradeSession.
     * onBackPressed swallows back while it is 3, the code that shows the register-success overlay.
     */
    int loginStatus;

    /**
     * Login panel fields. The login button reads them, and go2loginauto fills them in onResume.
     * They are created inside initLoginLayout's try block, so a failure there before their
     * creation leaves them null when onResume uses them.
     */
    private EditText idInput;
    private EditText passwordInput;

    // account center
    private ImageView regretButton;

    // ad screen
    private String adAction;
    private String adId;

    // share and screen shot
    private ImageView shareImage;
    /**
     * Shows the captured screenshot once result case 14 has decoded screenShotFile. The view is a
     * fixed 220 by 120 dp and uses FIT_XY, so the picture is stretched to that shape.
     */
    private ImageView screenShotPreview;

    /**
     * Name shown in the "Welcome back" toast. It comes from the go2loginSucc payload, or from the
     * ID typed or just registered before a login request, so loginSuccess greets with whichever
     * was set last.
     */
    String userName = "";

    /**
     * Card of the go2FBShare screen. It stays hidden until result case 12 shows it, and
     * shareResultShow hides it again; that method null-checks it because the screenshot screen
     * never builds it.
     */
    private RelativeLayout sharePanel;
    /**
     * Card of the go2FBScreenShotShare screen. onResume makes it visible, and shareResultShow
     * hides it once a share result arrives.
     */
    private RelativeLayout screenShotPanel;
    /**
     * Full-screen spinner overlay, rebuilt by each screen builder that needs one and left null on
     * the go2loginSucc screen. It is package-private, so same-package helpers can reach it. The
     * result cases that skip a null check need the current screen to have built it.
     */
    RelativeLayout processBarPanel = null;
    /**
     * Top toast panel that loginSuccess and shareResultShow fade out. They use it together with
     * toptipText, which belongs to the most recently built toast because each call site stores the
     * panel right after building it.
     */
    private RelativeLayout toptipPanel = null;
    /**
     * The tab header plus login box, stored at the end of initLoginLayout so loginSuccess can hide
     * the whole form. It is null on screens without the login form, and loginSuccess checks for
     * that.
     */
    private RelativeLayout loginPanel = null;
    /**
     * Register-success overlay and its inner info panel. layoutRegisterSuccess positions both for
     * the orientation, fills the account values and shows them.
     */
    private RelativeLayout regSuccessPanel = null;
    private RelativeLayout regInfoPanel = null;
    private RelativeLayout loginBox;

    /**
     * Each row pairs an icon with a text. Ids 402 and 401 let the e-mail row be placed below the
     * ID row.
     */
    private LinearLayout regIdRow;
    private LinearLayout regEmailRow;

    /**
     * Filled by layoutRegisterSuccess with "ID :" and "Email :" plus the values from
     * TradeSession's UserInfo.
     */
    private TextView regIdText;
    private TextView regEmailText;

    /**
     * The text inside the toast panel. Its text and size are set just before the panel is shown.
     */
    private TextView toptipText;
    /**
     * Title of the share card. It has id 403 so the share button can sit below it, and a fixed
     * width so long text wraps.
     */
    private TextView shareTitleText;
    private TextView regSuccessText;

    /**
     * These buttons start without pictures. When onResume runs resizeLoginLayout, it sets their
     * size and the landscape or portrait picture. Their touch listeners swap to the pressed
     * picture of the same orientation.
     */
    private ImageView guestButton;
    private ImageView loginButton;
    private ImageView facebookButton;

    /**
     * The tab click handlers swap these tabs' backgrounds and sizes. resizeLoginLayout resets
     * their widths from tabIndex.
     */
    private ImageView registerTab;
    private ImageView loginTab;

    /**
     * Error line above the ID field, hidden until empty input or a failed login shows it. The
     * login and guest buttons hide it again at the start of each attempt.
     */
    private TextView loginMessage;
    /**
     * Instruction text of the forgot-password panel. Result cases 7 to 9 replace it: black for the
     * sent message, red for failures.
     */
    TextView forgetMessage;
    /**
     * Red error line of the register panel, shown by result cases 4 to 6.
     */
    TextView registerMessage;

    /**
     * 0 while the login tab is selected and 1 for the register tab. resizeLoginLayout reads it to
     * decide which tab is wider. The forgot-password link does not change it.
     */
    private int tabIndex = 0;

    /**
     * Context that the register-success button passes to Tracker. It is set only at the end of the
     * extras branch, so it stays null when onCreate returned early for a missing TYPE or JSON.
     */
    private Activity activityRef;

    /**
     * True once the ad was tapped or closed, so the delayed close in onResume skips its work.
     */
    private boolean adClicked = false;

    // pages
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The engine is fetched before super.onCreate but is only used when the activity was
        // started with no extras.
        TradeEngine engine = TradeEngine.getInstance();
        super.onCreate(savedInstanceState);

        // The extras carry TYPE, the screen name, and JSON, a string that is parsed into the
        // payload.
        Bundle bundle = getIntent().getExtras();
        // With no extras there is no screen to show. The activity starts the class named by the
        // engine, or else the package's launch intent, and then always finishes, even if starting
        // fails.
        if (bundle == null) {
            try {
                // When the engine names a class, that class is loaded by reflection, so a wrong
                // name throws ClassNotFoundException into the catch below.
                final String activityName = engine.getMainActivityClassName();
                if (activityName == null) {
                    String home = getPackageName();
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(home);
                    // Replaces every flag that getLaunchIntentForPackage put on the intent with
                    // none. If the package has no launch entry the intent is null, and the
                    // resulting exception lands in the catch.
                    launchIntent.setFlags(0x0);
                    startActivity(launchIntent);
                } else {
                    startActivity(new Intent(this, Class.forName(activityName)));
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            finish();
        } else {
            try {
                // TYPE is kept in actionType because onResume and onBackPressed branch on it after
                // onCreate returns.
                final String type = bundle.getString("TYPE");
                actionType = type;
                // parseJson's result is null-checked just below. A null result closes the activity
                // the same way a missing TYPE does.
                final JSONObject jsonObject = DecodeUtils.parseJson(bundle
                        .getString("JSON"));
                Logger.debug("ActionActivity (" + type + ") : "
                        + jsonObject);
                // This return also skips the activityRef assignment after the catch. A TYPE that
                // matches none of the names below sets no content view, which leaves an empty
                // window.
                if (type == null || jsonObject == null) {
                    this.finish();
                    return;
                } else if ("go2login".equals(type)) {
                    // go2login and go2loginauto build the same layout. They differ only in what
                    // onResume does afterwards.
                    setContentView(initLoginLayout());
                } else if ("go2loginauto".equals(type)) {
                    autoLoginType = jsonObject.isNull("AutoLoginType") ? ""
                            : jsonObject.getString("AutoLoginType");
                    // The ID and password are read only for "cytedor". onResume uses them only under
                    // the same check.
                    if (autoLoginType.equals("cytedor")) {
                        autoLoginId = jsonObject.isNull("AutoLoginId") ? ""
                                : jsonObject.getString("AutoLoginId");
                        autoLoginPw = jsonObject.isNull("AutoLoginPw") ? ""
                                : jsonObject.getString("AutoLoginPw");
                    }
                    setContentView(initLoginLayout());
                } else if ("go2Ad".equals(type)) {
                    adAction = jsonObject.isNull("ADAction") ? "" : jsonObject
                            .getString("ADAction");
                    adId = jsonObject.isNull("ADID") ? "" : jsonObject
                            .getString("ADID");
                    setContentView(initAdscreenPanel());
                } else if ("go2FBShare".equals(type)) {
                    setContentView(initShareFBPanel());
                } else if ("go2FBScreenShotShare".equals(type)) {
                    screenShotFile = jsonObject.isNull("ScreenShotFile") ? ""
                            : jsonObject.getString("ScreenShotFile");
                    screenShotAutoShare = jsonObject
                            .isNull("ScreenShotShareAuto") ? "false"
                            : jsonObject.getString("ScreenShotShareAuto");
                    setContentView(initScreenShotSharePanel());
                } else if ("go2loginSucc".equals(type)) {
                    // The name read here is shown by loginSuccess, which onResume calls for this
                    // type.
                    userName = jsonObject.isNull("userName") ? "" : jsonObject
                            .getString("userName");
                    setContentView(initLoginSuccess());
                }
            } catch (Exception e) {
                // A JSONException from getString, or any failure while a layout is being built,
                // ends here. The activity stays open with whatever content view was set, if any.
                Logger.error(e);
            }

            activityRef = this;

        }
    }

    /**
     * Converts dp to pixels by multiplying by the display density, then adding 0.5 before the int
     * cast so positive values round to nearest. With density 2.0, 20 dp gives 40.5 and then 40 px.
     * With density 1.5, 15 dp gives 23 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 45 px at density 2.0 gives 22.5 + 0.5 and then 23
     * dp. Because both directions round, a round trip can drift, since 23 dp maps back to 46 px.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Builds the top-centre toast: a sdk_login_succ.png background with toptipText centred on it.
     * It replaces the toptipText field as a side effect and returns the panel hidden. Callers
     * store the result in toptipPanel and later show it with a fade.
     */
    public RelativeLayout initToptipMsgPanel() {
        RelativeLayout mainPanel = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        mainPanel.setLayoutParams(lp);

        ImageView panelbg = new ImageView(this);
        RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        panelbg.setScaleType(ScaleType.FIT_XY);
        panelbg.setImageBitmap(DecodeUtils
                .decodeBitmap(TradeSession.getInstance().getResourcePath()
                        + "/sdk_login_succ.png", -1, -1));
        panelbg.setLayoutParams(fp);

        mainPanel.addView(panelbg);

        toptipText = new TextView(this);
        RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        toptipText.setLayoutParams(tp);

        mainPanel.addView(toptipText);

        mainPanel.setVisibility(View.GONE);
        return mainPanel;

    }

    /**
     * Builds the wait overlay: a full-screen transparent layer with a centred nine-patch box that
     * holds a spinner and a "Please Wait..." label. It is returned hidden, and callers show it
     * while a request runs.
     */
    public RelativeLayout initProcessBarPanel() {

        RelativeLayout mainPanel = new RelativeLayout(this);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainPanel.setLayoutParams(parentParams);
        // Being clickable, the full-screen layer consumes taps, so controls underneath cannot be
        // pressed while it is visible.
        mainPanel.setClickable(true);

        // A failure at any step below is logged, and the layer is returned as built so far.
        try {
            RelativeLayout msgPanel = new RelativeLayout(this);
            RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            pp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            pp.setMargins(dip2px(this, 20), dip2px(this, 20),
                    dip2px(this, 20), dip2px(this, 20));

            Bitmap bitmap = DecodeUtils
                    .decodeNinePatch(TradeSession.getInstance().getResourcePath()
                            + "/lg_msg_bg.9.png");
            // The nine-patch chunk stored in the decoded bitmap tells NinePatchDrawable which
            // areas stretch. The empty Rect gives zero content padding.
            NinePatchDrawable drawable = new NinePatchDrawable(getResources(),
                    bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
            msgPanel.setBackgroundDrawable(drawable);

            msgPanel.setLayoutParams(pp);

            ProgressBar bar = new ProgressBar(this);
            RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            bp.setMargins(dip2px(this, 15), dip2px(this, 15),
                    dip2px(this, 15), dip2px(this, 15));
            bp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            // Id 400 lets the label be placed BELOW the spinner inside this box.
            bar.setId(400);
            bar.setLayoutParams(bp);

            msgPanel.addView(bar);

            TextView label = new TextView(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            lp.addRule(RelativeLayout.BELOW, 400);
            lp.setMargins(0, 0, 0, dip2px(this, 10));
            label.setText(" Please Wait... ");
            label.setTextColor(Color.WHITE);
            label.setLayoutParams(lp);

            msgPanel.addView(label);

            mainPanel.addView(msgPanel);
            mainPanel.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.error(e);
        }

        return mainPanel;
    }

    /**
     * Builds the go2FBShare screen. A centred card holds title text and a share button on the
     * left, a thin divider, and the share picture on the right, plus a close button at the top
     * right. The card starts hidden while the wait overlay shows. onResume calls getFBShareInfo,
     * and result case 12 fills the card and reveals it.
     */
    public RelativeLayout initShareFBPanel() {

        Display d = getWindowManager().getDefaultDisplay();
        int screenWidth = d.getWidth();
        int screenHeight = d.getHeight();
        // Landscape and square screens get a card at 80% of each side, since x << 3 equals x * 8.
        // For a 1920 x 1080 screen this gives 1536 x 864 px.
        int panelWidth = (screenWidth << 3) / 10;
        int panelHeight = (screenHeight << 3) / 10;

        // Portrait screens use 90% of the width but only 60% of the height, so a 1080 x 1920
        // screen gives 972 x 1152 px.
        if (screenWidth < screenHeight) {
            panelWidth = (screenWidth * 9) / 10;
            panelHeight = (screenHeight * 6) / 10;
        }

        // The derived sizes work from half the card width. For the 1536 x 864 card: title width
        // 768 * 6 / 10 = 460, gap 1536 / 10 / 2 = 76, divider height and image max height 864 * 8
        // / 10 = 691, and image max width 768, all in px.
        int shareTextWid = ((panelWidth >> 1) * 6) / 10;
        int gap = ((panelWidth >> 1) << 1) / 10 / 2;

        int imageHeight = (panelHeight << 3) / 10;

        int imageMaxHeight = (panelHeight << 3) / 10;
        int imageMaxWidth = (panelWidth >> 1);

        RelativeLayout mainPanel = new RelativeLayout(this);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainPanel.setLayoutParams(parentParams);

        sharePanel = new RelativeLayout(this);
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
                panelWidth, panelHeight);
        pp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        try {
            Bitmap bitmap = DecodeUtils
                    .decodeNinePatch(TradeSession.getInstance().getResourcePath()
                            + "/share_bg.9.png");
            NinePatchDrawable drawable = new NinePatchDrawable(getResources(),
                    bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
            sharePanel.setBackgroundDrawable(drawable);
        } catch (Exception e) {
            Logger.error(e);
        }

        sharePanel.setLayoutParams(pp);

        LinearLayout contentLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        clp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setLayoutParams(clp);

        RelativeLayout leftContent = new RelativeLayout(this);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_VERTICAL;
        leftContent.setLayoutParams(llp);

        shareTitleText = new TextView(this);
        RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(
                shareTextWid, LayoutParams.WRAP_CONTENT);
        shareTitleText.setTextColor(Color.BLACK);
        shareTitleText.setId(403);
        shareTitleText.setLayoutParams(tp);
        leftContent.addView(shareTitleText);

        ImageView shareButton = new ImageView(this);
        RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sp.addRule(RelativeLayout.BELOW, 403);
        sp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        sp.setMargins(0, dip2px(this, 10), 0, 0);
        shareButton.setScaleType(ScaleType.FIT_XY);

        shareButton.setImageBitmap(DecodeUtils
                .decodeBitmap(TradeSession.getInstance().getResourcePath()
                        + "/share_btn.png", -1, -1));
        shareButton.setLayoutParams(sp);

        leftContent.addView(shareButton);

        contentLayout.addView(leftContent);

        // A 1 px grey vertical divider as tall as the image area, set apart from the left column
        // by gap.
        View line = new View(this);
        LinearLayout.LayoutParams litp = new LinearLayout.LayoutParams(1,
                imageHeight);
        litp.setMargins(gap, 0, 0, 0);
        line.setBackgroundColor(0xffd2d2d2);
        line.setLayoutParams(litp);

        contentLayout.addView(line);

        // adjustViewBounds lets the view resize to the picture's proportions. The two maxima keep
        // it within half the card width and 80% of its height.
        shareImage = new ImageView(this);
        shareImage.setAdjustViewBounds(true);
        shareImage.setMaxWidth(imageMaxWidth);
        shareImage.setMaxHeight(imageMaxHeight);
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ip.setMargins(gap, 0, 0, 0);
        ip.gravity = Gravity.CENTER_VERTICAL;
        shareImage.setScaleType(ScaleType.FIT_XY);
        shareImage.setLayoutParams(ip);

        contentLayout.addView(shareImage);

        sharePanel.addView(contentLayout);

        ImageView closeButton = new ImageView(this);
        RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        cp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        closeButton.setScaleType(ScaleType.FIT_XY);

        closeButton.setImageBitmap(DecodeUtils
                .decodeBitmap(TradeSession.getInstance().getResourcePath()
                        + "/share_close.png", -1, -1));
        closeButton.setLayoutParams(cp);

        sharePanel.addView(closeButton);

        // Stays hidden until result case 12 has the title and picture.
        sharePanel.setVisibility(View.GONE);

        mainPanel.addView(sharePanel);

        // On this screen the overlay starts visible. It stays up until result case 12 or
        // shareResultShow hides it.
        processBarPanel = initProcessBarPanel();
        processBarPanel.setVisibility(View.VISIBLE);
        mainPanel.addView(processBarPanel);

        // show share result msg
        toptipPanel = initToptipMsgPanel();
        // It is added after the card and the overlay, so it is drawn above both; RelativeLayout
        // draws later children over earlier ones.
        mainPanel.addView(toptipPanel);

        shareButton.setOnClickListener(new ShareClickListener(this));

        // Closing goes through onLoginActivityFinish, so the session's active flag and login
        // status are reset before the activity finishes.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginActivityFinish();
            }
        });

        return mainPanel;
    }

    /**
     * Builds the go2loginSucc screen, which holds only the hidden toast. onResume calls
     * loginSuccess to fill, fade and finish it. No wait overlay or login form exists here, and
     * loginSuccess null-checks both.
     */
    public RelativeLayout initLoginSuccess() {

        RelativeLayout mainPanel = new RelativeLayout(this);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainPanel.setLayoutParams(parentParams);

        toptipPanel = initToptipMsgPanel();
        mainPanel.addView(toptipPanel);

        return mainPanel;
    }

    /**
     * Builds the go2FBScreenShotShare screen: a fixed 280 x 260 dp card that stacks the screenshot
     * preview, a customer-service button and a share button, plus a close button. onResume shows
     * the card and the overlay and starts GetScreenShot. Result case 14 then loads the preview and
     * may start an upload at once.
     */
    public RelativeLayout initScreenShotSharePanel() {

        RelativeLayout mainPanel = new RelativeLayout(this);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainPanel.setLayoutParams(parentParams);

        screenShotPanel = new RelativeLayout(this);
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
                dip2px(this, 280), dip2px(this, 260));
        pp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        try {
            Bitmap bitmap = DecodeUtils
                    .decodeNinePatch(TradeSession.getInstance().getResourcePath()
                            + "/share_bg.9.png");
            NinePatchDrawable drawable = new NinePatchDrawable(getResources(),
                    bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
            screenShotPanel.setBackgroundDrawable(drawable);
        } catch (Exception e) {
            Logger.error(e);
        }

        screenShotPanel.setLayoutParams(pp);

        LinearLayout contentLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        clp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(clp);

        screenShotPreview = new ImageView(this);
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(
                dip2px(this, 220), dip2px(this, 120));
        ip.gravity = Gravity.CENTER_HORIZONTAL;
        screenShotPreview.setScaleType(ScaleType.FIT_XY);
        screenShotPreview.setLayoutParams(ip);

        contentLayout.addView(screenShotPreview);

        ImageView buttonCS = new ImageView(this);
        LinearLayout.LayoutParams lip = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lip.gravity = Gravity.CENTER_HORIZONTAL;
        lip.setMargins(0, dip2px(this, 10), 0, 0);
        buttonCS.setScaleType(ScaleType.FIT_XY);
        buttonCS.setImageBitmap(DecodeUtils
                .decodeBitmap(TradeSession.getInstance().getResourcePath()
                        + "/customer_service_btn.png", -1, -1));
        buttonCS.setLayoutParams(lip);

        contentLayout.addView(buttonCS);

        ImageView shareButton = new ImageView(this);
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sp.gravity = Gravity.CENTER_HORIZONTAL;
        sp.setMargins(0, dip2px(this, 10), 0, 0);
        shareButton.setScaleType(ScaleType.FIT_XY);
        shareButton.setImageBitmap(DecodeUtils.decodeBitmap(TradeSession.getInstance().getResourcePath()
                + "/share_btn.png", -1, -1));
        shareButton.setLayoutParams(sp);
        contentLayout.addView(shareButton);

        screenShotPanel.addView(contentLayout);

        ImageView closeButton = new ImageView(this);
        RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        cp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        closeButton.setScaleType(ScaleType.FIT_XY);
        closeButton.setImageBitmap(DecodeUtils.decodeBitmap(TradeSession.getInstance()
                        .getResourcePath() + "/share_close.png",
                -1, -1));
        closeButton.setLayoutParams(cp);

        screenShotPanel.addView(closeButton);

        mainPanel.addView(screenShotPanel);

        // Unlike the Facebook share screen, this overlay is added hidden. onResume shows it while
        // the screenshot is fetched.
        processBarPanel = initProcessBarPanel();
        mainPanel.addView(processBarPanel);

        // show share result msg
        toptipPanel = initToptipMsgPanel();
        mainPanel.addView(toptipPanel);

        buttonCS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends event 21 to the session and leaves the screen; TradeSession decides what
                // the number means.
                TradeSession.getInstance().sendEvent(21);
                onLoginActivityFinish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (processBarPanel != null) {
                    processBarPanel.setVisibility(View.VISIBLE);
                }

                // The upload runs through TradeSession.execute as a ScreenShotUploadTask bound to
                // this activity. The overlay stays up until result handling hides it.
                TradeSession.getInstance().execute(new
                        ScreenShotUploadTask(GameActivity.this));
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLoginActivityFinish();
            }
        });

        return mainPanel;
    }

    public RelativeLayout initAdscreenPanel() {

        RelativeLayout mainPanel = new RelativeLayout(this);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainPanel.setLayoutParams(parentParams);

        RelativeLayout adPanel = new RelativeLayout(this);
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        adPanel.setLayoutParams(pp);

        ImageView adImg = new ImageView(this);
        RelativeLayout.LayoutParams ap = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ap.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        adImg.setScaleType(ScaleType.FIT_XY);
        // Id 501 lets the close button line up its right and top edges with the picture rather
        // than the panel.
        adImg.setId(501);

        adImg.setLayoutParams(ap);

        Bitmap adBitmap = getLocalBitmap(getExternalCacheDir().getAbsolutePath()
                + "/go2AD.jpg");
        // getLocalBitmap returns null for a missing or undecodable file. The image view then stays
        // empty, but the close button and the timer still work.
        if (adBitmap != null) {
            adImg.setImageBitmap(adBitmap);
        }

        adPanel.addView(adImg);

        ImageView adButton = new ImageView(this);
        RelativeLayout.LayoutParams ab = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ab.addRule(RelativeLayout.ALIGN_RIGHT, 501);
        ab.addRule(RelativeLayout.ALIGN_TOP, 501);
        adButton.setScaleType(ScaleType.FIT_XY);
        adButton.setImageBitmap(DecodeUtils
                .decodeBitmap(TradeSession.getInstance().getResourcePath()
                        + "/sdk_ad_close.png", -1, -1));

        adButton.setLayoutParams(ab);
        adPanel.addView(adButton);

        mainPanel.addView(adPanel);

        processBarPanel = initProcessBarPanel();
        mainPanel.addView(processBarPanel);

        adImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adAction.startsWith("app://")) {
                    TradeSession.getInstance().onAdClosed();
                    // finish does not stop this method, so the store page still opens and the
                    // click is still reported after onLoginActivityFinish. adClicked ends true, so
                    // the delayed close posted in onResume does nothing.
                    adClicked = false;
                    onLoginActivityFinish();
                    adClicked = true;
                    final String appId = adAction.substring(6);
                    Logger.debug("AD Google ID : " + appId);
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + appId));
                    startActivity(intent);
                    TradeSession.getInstance().reportAdClick(adId);
                }
            }
        });
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is marked as handled before finishing, so the pending five-second close
                // does not call onAdClosed a second time.
                TradeSession.getInstance().onAdClosed();
                adClicked = true;
                onLoginActivityFinish();
            }
        });

        return mainPanel;
    }

    /**
     * Builds the hidden register-success overlay: a full-screen background, a hint text, an info
     * panel with ID and e-mail rows, and the button that logs in with the new account.
     * layoutRegisterSuccess, called from onResume or result case 3, positions these, fills in the
     * account values and shows the overlay.
     */
    public RelativeLayout initRegisterSuccessPanel() {
        regSuccessPanel = new RelativeLayout(this);
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        Bitmap bitmap = DecodeUtils
                .decodeBitmap(TradeSession.getInstance().getResourcePath()
                        + "/reg_ret_bg_v.jpg", -1, -1);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        regSuccessPanel.setBackgroundDrawable(drawable);
        regSuccessPanel.setLayoutParams(pp);

        // label
        regSuccessText = new TextView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        regSuccessText.setTextColor(0xff535353);
        regSuccessText.setTextSize(14);
        regSuccessText.setLayoutParams(lp);
        // check language
        String screenShotText = getRegSuccessMsgText("Screenshot this page for your records");
        regSuccessText.setText(screenShotText);
        regSuccessPanel.addView(regSuccessText);

        // register info panel
        regInfoPanel = new RelativeLayout(this);
        RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        regInfoPanel.setLayoutParams(ip);

        // id row
        regIdRow = new LinearLayout(this);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_LEFT, 401);
        lp.setMargins(0, dip2px(this, 20), 0, 0);
        regIdRow.setOrientation(LinearLayout.HORIZONTAL);
        regIdRow.setId(402);
        regIdRow.setLayoutParams(lp);

        ImageView idIcon = new ImageView(this);
        LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        idIcon.setImageBitmap(DecodeUtils
                .decodeBitmap(TradeSession.getInstance().getResourcePath()
                        + "/retret_user.png", -1, -1));
        idIcon.setLayoutParams(fp);
        regIdRow.addView(idIcon);

        regIdText = new TextView(this);
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        l.setMargins(dip2px(this, 5), 0, 0, 0);
        regIdText.setTextColor(0xff535353);
        regIdText.setTextSize(14);
        regIdText.setLayoutParams(l);
        regIdRow.addView(regIdText);
        regInfoPanel.addView(regIdRow);
        // email row
        regEmailRow = new LinearLayout(this);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, 402);
        lp.setMargins(0, dip2px(this, 5), 0, 0);
        regEmailRow.setOrientation(LinearLayout.HORIZONTAL);
        regEmailRow.setId(401);
        regEmailRow.setLayoutParams(lp);
        ImageView mailIcon = new ImageView(this);
        fp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mailIcon.setImageBitmap(DecodeUtils
                .decodeBitmap(TradeSession.getInstance().getResourcePath()
                        + "/retret_mail.png", -1, -1));
        mailIcon.setLayoutParams(fp);
        regEmailRow.addView(mailIcon);

        regEmailText = new TextView(this);
        l = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        l.setMargins(dip2px(this, 5), 0, 0, 0);
        regEmailText.setTextColor(0xff535353);
        regEmailText.setTextSize(14);
        regEmailText.setLayoutParams(l);
        regEmailRow.addView(regEmailText);

        regInfoPanel.addView(regEmailRow);

        regSuccessPanel.addView(regInfoPanel);

        regretButton = new ImageView(this);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        // Pinned to the bottom centre, 35 dp up. layoutRegisterSuccess replaces that bottom margin
        // for each orientation.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        lp.setMargins(0, 0, 0, dip2px(this, 35));
        regretButton.setImageBitmap(DecodeUtils
                .decodeBitmap(TradeSession.getInstance().getResourcePath()
                        + "/regret_btn.png", -1, -1));
        regretButton.setLayoutParams(lp);
        regSuccessPanel.addView(regretButton);

        regSuccessPanel.setVisibility(View.GONE);

        regretButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a Go2PlayRegister event with Tracker before the login request starts.
                Tracker.trackEvent(activityRef, activityRef,
                        "Go2PlayRegister", true, false);
                if (processBarPanel != null) {
                    processBarPanel.setVisibility(View.VISIBLE);
                }
                // log in with the account that was just registered
                UserInfo userInfo = TradeSession.getInstance().getUserInfo();
                // The credentials come from TradeSession's stored UserInfo, not from the register
                // fields. The ID also becomes userName for the welcome toast.
                String pass = userInfo.getPassword();
                String id = userInfo.getId();
                userName = id;

                // This is the same login call and listener type the login button uses, so the
                // result is handled the same way.
                TradeSession.getInstance().login(id, pass,
                        new UserLoginListenerHandler(GameActivity.this));
            }
        });

        // Swaps to the pressed picture on ACTION_DOWN and back on ACTION_UP. Returning false
        // leaves the event unconsumed, so the view's own click handling still runs and the click
        // listener above fires.
        regretButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageView) v).setImageBitmap(DecodeUtils
                            .decodeBitmap(TradeSession.getInstance()
                                    .getResourcePath() + "/regret_btn_down.png", -1, -1));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageView) v).setImageBitmap(DecodeUtils
                            .decodeBitmap(TradeSession.getInstance()
                                    .getResourcePath() + "/regret_btn.png", -1, -1));
                }

                return false;
            }
        });

        return regSuccessPanel;
    }

    /**
     * Builds the go2login and go2loginauto screen. Two tabs sit above a box that stacks three
     * panels (login, forgot password, register), with one visible at a time. The toast, the
     * register-success overlay and the wait overlay are layered on top. Views refer to each other
     * by numeric ids (300 to 314, 3008), so changing an id means changing both its setId and every
     * addRule that names it.
     */
    public RelativeLayout initLoginLayout() {

        RelativeLayout mainPanel = new RelativeLayout(this);
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mainPanel.setLayoutParams(mainParams);

        // Everything runs in one try. If a decode fails midway, the error is logged, later views
        // and listeners are never created, and the partly built panel is returned.
        try {
            RelativeLayout loginPanel = new RelativeLayout(this);
            RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            pp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

            loginPanel.setLayoutParams(pp);

            // Tab strip, 50 dp high, with id 301 so the login box can sit BELOW it.
            RelativeLayout tabBg = new RelativeLayout(this);
            RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, dip2px(this, 50));
            tabBg.setId(301);
            tabBg.setLayoutParams(tp);

            // Holder for the login tab, with id 300. The register tab's holder is placed RIGHT_OF
            // it with a 2 dp gap, so this holder's width decides where the register tab starts.
            RelativeLayout l_tab = new RelativeLayout(this);
            tp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            tp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            l_tab.setId(300);
            l_tab.setLayoutParams(tp);

            loginTab = new ImageView(this);
            tp = new RelativeLayout.LayoutParams(dip2px(this, 179),
                    dip2px(this, 50));
            loginTab.setScaleType(ScaleType.FIT_XY);

            Bitmap bitmap = DecodeUtils
                    .decodeNinePatch(TradeSession.getInstance().getResourcePath()
                            + "/lg_tab_sel.9.png");
            NinePatchDrawable drawable = new NinePatchDrawable(getResources(), bitmap,
                    bitmap.getNinePatchChunk(), new Rect(), null);
            loginTab.setBackgroundDrawable(drawable);
            loginTab.setLayoutParams(tp);
            l_tab.addView(loginTab);

            tabBg.addView(l_tab);

            RelativeLayout r_tab = new RelativeLayout(this);
            tp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            tp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            tp.addRule(RelativeLayout.RIGHT_OF, 300);
            tp.setMargins(dip2px(this, 2), 0, 0, 0);
            r_tab.setLayoutParams(tp);

            registerTab = new ImageView(this);
            // It starts 3 dp narrower than the 179 dp login tab, the same gap resizeLoginLayout
            // keeps between the selected tab and the other one.
            tp = new RelativeLayout.LayoutParams(dip2px(this, 176),
                    dip2px(this, 50));
            registerTab.setScaleType(ScaleType.FIT_XY);
            bitmap = DecodeUtils
                    .decodeNinePatch(TradeSession.getInstance().getResourcePath()
                            + "/reg_tab_unsel.9.png");
            drawable = new NinePatchDrawable(getResources(), bitmap,
                    bitmap.getNinePatchChunk(), new Rect(), null);
            registerTab.setBackgroundDrawable(drawable);
            registerTab.setLayoutParams(tp);
            r_tab.addView(registerTab);
            tabBg.addView(r_tab);

            loginPanel.addView(tabBg);

            // Box for the three panels, id 302, placed below the tabs. resizeLoginLayout replaces
            // its 360 x 210 dp size with 360 x 250 or 260 x 280 dp.
            loginBox = new RelativeLayout(this);
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                    dip2px(this, 360), dip2px(this, 210));
            llp.addRule(RelativeLayout.BELOW, 301);
            loginBox.setId(302);

            bitmap = DecodeUtils
                    .decodeNinePatch(TradeSession.getInstance().getResourcePath()
                            + "/loginbox_bg.9.png");
            drawable = new NinePatchDrawable(getResources(), bitmap,
                    bitmap.getNinePatchChunk(), new Rect(), null);
            loginBox.setBackgroundDrawable(drawable);

            loginBox.setLayoutParams(llp);

            // login panel
            RelativeLayout lPanel = new RelativeLayout(this);
            // The login panel is centred in the box. The forgot and register panels use the same
            // centring, so changing visibility swaps them in place.
            RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            lPanel.setLayoutParams(lpp);

            loginMessage = new TextView(this);
            lpp = new RelativeLayout.LayoutParams(dip2px(this, 260),
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);

            // Id chain of the login panel: message 303, ID field 304, password 305, forgot-link
            // row 306, then the button row. Each view names the view above it in a BELOW rule.
            loginMessage.setId(303);
            loginMessage.setVisibility(View.GONE);
            loginMessage.setLayoutParams(lpp);

            lPanel.addView(loginMessage);

            idInput = new EditText(this);
            lpp = new RelativeLayout.LayoutParams(dip2px(this, 260),
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            lpp.addRule(RelativeLayout.BELOW, 303);

            idInput.setSingleLine();
            idInput.setHint("ID");
            idInput.setHintTextColor(0xffffbd6e);

            bitmap = DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/icon_id.png", -1, -1);
            BitmapDrawable bd1 = new BitmapDrawable(bitmap);
            // setCompoundDrawables draws the icon at the bounds already set on the drawable, so
            // these pixel bounds set the icon size: 33 x 33 here, 27 x 37 and 31 x 31 for the
            // other icons. Without bounds the icon would have zero size.
            bd1.setBounds(0, 0, 33, 33);
            idInput.setCompoundDrawables(bd1, null, null, null);

            bitmap = DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/inputbox_bg.png", -1, -1);
            BitmapDrawable bd2 = new BitmapDrawable(bitmap);
            idInput.setBackgroundDrawable(bd2);
            // Caps typed or pasted input at 64 characters. The password fields allow 32 and the
            // e-mail fields 256.
            idInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    64)});
            idInput.setPadding(15, 0, 0, 0);
            idInput.setId(304);

            idInput.setLayoutParams(lpp);
            lPanel.addView(idInput);

            passwordInput = new EditText(this);
            lpp = new RelativeLayout.LayoutParams(dip2px(this, 260),
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            lpp.addRule(RelativeLayout.BELOW, 304);
            lpp.setMargins(0, dip2px(this, 15), 0, 0);
            passwordInput.setSingleLine();

            passwordInput.setHint("Password");
            passwordInput.setHintTextColor(0xffffbd6e);

            bitmap = DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/icon_password.png", -1, -1);
            BitmapDrawable bd3 = new BitmapDrawable(bitmap);
            bd3.setBounds(0, 0, 27, 37);
            passwordInput.setCompoundDrawables(bd3, null, null, null);

            bitmap = DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/inputbox_bg.png", -1, -1);
            BitmapDrawable bd4 = new BitmapDrawable(bitmap);
            passwordInput.setBackgroundDrawable(bd4);

            // The text class combined with the password variation masks the characters as they are
            // typed.
            passwordInput
                    .setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    32)});
            passwordInput.setPadding(15, 0, 0, 0);
            passwordInput.setId(305);

            passwordInput.setLayoutParams(lpp);
            lPanel.addView(passwordInput);

            LinearLayout fLayout = new LinearLayout(this);
            lpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.BELOW, 305);
            lpp.addRule(RelativeLayout.ALIGN_LEFT, 305);
            lpp.setMargins(0, dip2px(this, 15), 0, 0);
            fLayout.setOrientation(LinearLayout.HORIZONTAL);
            fLayout.setLayoutParams(lpp);
            fLayout.setId(306);

            lPanel.addView(fLayout);

            ImageView fIcon = new ImageView(this);

            LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            fIcon.setScaleType(ScaleType.FIT_XY);
            fIcon.setImageBitmap(DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/lg_e_msg.png", -1, -1));
            fIcon.setLayoutParams(ip);
            fLayout.addView(fIcon);

            TextView fText = new TextView(this);
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            l.setMargins(dip2px(this, 5), 0, 0, 0);
            fText.setText("Forget password?");
            fText.setTextColor(0xff35383a);
            fText.setLayoutParams(l);
            fLayout.addView(fText);

            RelativeLayout bLayout = new RelativeLayout(this);
            lpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.BELOW, 306);
            lpp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            lpp.setMargins(0, dip2px(this, 15), 0, 0);
            bLayout.setLayoutParams(lpp);

            // Id 307 anchors the guest and Facebook buttons, which sit below it and line up with
            // its left and right edges.
            loginButton = new ImageView(this);
            lpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            loginButton.setScaleType(ScaleType.FIT_XY);
            loginButton.setLayoutParams(lpp);
            loginButton.setId(307);

            bLayout.addView(loginButton);

            guestButton = new ImageView(this);
            lpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.BELOW, 307);
            lpp.addRule(RelativeLayout.ALIGN_LEFT, 307);
            lpp.setMargins(0, dip2px(this, 10), 0, 0);
            guestButton.setScaleType(ScaleType.FIT_XY);
            guestButton.setLayoutParams(lpp);
            guestButton.setId(3008);

            facebookButton = new ImageView(this);
            lpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.BELOW, 307);
            lpp.addRule(RelativeLayout.ALIGN_RIGHT, 307);
            lpp.setMargins(0, dip2px(this, 10), 0, 0);
            facebookButton.setScaleType(ScaleType.FIT_XY);
            facebookButton.setLayoutParams(lpp);

            bLayout.addView(guestButton);
            bLayout.addView(facebookButton);

            lPanel.addView(bLayout);

            loginBox.addView(lPanel);

            // forget password panel
            final RelativeLayout forgotPanel = new RelativeLayout(this);
            // Forgot-password panel: message 308, e-mail field 309 below it, then a row with the
            // OK button 310 and the back button to its right. It starts hidden, and only the
            // forgot link shows it.
            lpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            forgotPanel.setLayoutParams(lpp);

            forgetMessage = new TextView(this);
            lpp = new RelativeLayout.LayoutParams(dip2px(this, 260),
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            forgetMessage.setTextColor(Color.BLACK);
            forgetMessage.setText("Please input correct E-mail address to receive confirm password mail.");
            forgetMessage.setId(308);
            forgetMessage.setLayoutParams(lpp);

            forgotPanel.addView(forgetMessage);

            forgetEmailInput = new EditText(this);
            lpp = new RelativeLayout.LayoutParams(dip2px(this, 260),
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            lpp.addRule(RelativeLayout.BELOW, 308);
            lpp.setMargins(0, dip2px(this, 5), 0, 0);

            forgetEmailInput.setSingleLine();
            forgetEmailInput.setHint("E-mail");
            forgetEmailInput.setHintTextColor(0xffffbd6e);

            bitmap = DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/icon_email.png", -1, -1);
            BitmapDrawable bd5 = new BitmapDrawable(bitmap);
            bd5.setBounds(0, 0, 31, 31);
            forgetEmailInput.setCompoundDrawables(bd5, null, null, null);

            bitmap = DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/inputbox_bg.png", -1, -1);
            BitmapDrawable bd6 = new BitmapDrawable(bitmap);
            forgetEmailInput.setBackgroundDrawable(bd6);
            forgetEmailInput
                    .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            256)});
            forgetEmailInput.setPadding(15, 0, 0, 0);
            forgetEmailInput.setId(309);

            forgetEmailInput.setLayoutParams(lpp);
            forgotPanel.addView(forgetEmailInput);

            RelativeLayout bLayout1 = new RelativeLayout(this);
            lpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.BELOW, 309);
            lpp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            lpp.setMargins(0, dip2px(this, 20), 0, 0);
            bLayout1.setLayoutParams(lpp);

            ImageView okButton = new ImageView(this);
            lpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            okButton.setScaleType(ScaleType.FIT_XY);
            okButton.setImageBitmap(DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/lg_fpw_ok.png", -1, -1));
            okButton.setLayoutParams(lpp);
            okButton.setId(310);

            bLayout1.addView(okButton);

            ImageView backButton = new ImageView(this);
            lpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.RIGHT_OF, 310);
            lpp.setMargins(dip2px(this, 30), 0, 0, 0);
            backButton.setScaleType(ScaleType.FIT_XY);
            backButton.setImageBitmap(DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/lg_fpw_back.png", -1, -1));
            backButton.setLayoutParams(lpp);

            bLayout1.addView(backButton);

            forgotPanel.addView(bLayout1);

            forgotPanel.setVisibility(View.GONE);

            loginBox.addView(forgotPanel);

            // register panel

            final RelativeLayout registerPanel = new RelativeLayout(this);
            lpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            registerPanel.setLayoutParams(lpp);

            registerMessage = new TextView(this);
            lpp = new RelativeLayout.LayoutParams(dip2px(this, 260),
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            registerMessage.setTextColor(0xffec0000);
            registerMessage.setId(311);
            registerMessage.setLayoutParams(lpp);
            registerMessage.setVisibility(View.GONE);

            registerPanel.addView(registerMessage);

            regIdInput = new EditText(this);
            lpp = new RelativeLayout.LayoutParams(dip2px(this, 260),
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            lpp.addRule(RelativeLayout.BELOW, 311);
            lpp.setMargins(0, dip2px(this, 5), 0, 0);

            regIdInput.setSingleLine();
            regIdInput.setHint("ID");
            regIdInput.setHintTextColor(0xffffbd6e);

            bitmap = DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/icon_id.png", -1, -1);
            BitmapDrawable bd7 = new BitmapDrawable(bitmap);
            bd7.setBounds(0, 0, 33, 33);
            regIdInput.setCompoundDrawables(bd7, null, null, null);

            bitmap = DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/inputbox_bg.png", -1, -1);
            BitmapDrawable bd8 = new BitmapDrawable(bitmap);
            regIdInput.setBackgroundDrawable(bd8);
            regIdInput
                    .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            64)});
            regIdInput.setPadding(15, 0, 0, 0);
            regIdInput.setId(312);

            regIdInput.setLayoutParams(lpp);
            registerPanel.addView(regIdInput);

            regPasswordInput = new EditText(this);
            lpp = new RelativeLayout.LayoutParams(dip2px(this, 260),
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            lpp.addRule(RelativeLayout.BELOW, 312);
            lpp.setMargins(0, dip2px(this, 5), 0, 0);

            regPasswordInput.setSingleLine();
            regPasswordInput.setHint("Password");
            regPasswordInput.setHintTextColor(0xffffbd6e);

            bitmap = DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/icon_password.png", -1, -1);
            BitmapDrawable bd9 = new BitmapDrawable(bitmap);
            bd9.setBounds(0, 0, 27, 37);
            regPasswordInput.setCompoundDrawables(bd9, null, null, null);

            bitmap = DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/inputbox_bg.png", -1, -1);
            BitmapDrawable bd10 = new BitmapDrawable(bitmap);
            regPasswordInput.setBackgroundDrawable(bd10);
            regPasswordInput
                    .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            32)});
            regPasswordInput.setPadding(15, 0, 0, 0);
            regPasswordInput.setId(313);

            regPasswordInput.setLayoutParams(lpp);
            registerPanel.addView(regPasswordInput);

            regEmailInput = new EditText(this);
            lpp = new RelativeLayout.LayoutParams(dip2px(this, 260),
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            lpp.addRule(RelativeLayout.BELOW, 313);
            lpp.setMargins(0, dip2px(this, 5), 0, 0);

            regEmailInput.setSingleLine();
            regEmailInput.setHint("E-Mail");
            regEmailInput.setHintTextColor(0xffffbd6e);

            bitmap = DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/icon_email.png", -1, -1);
            BitmapDrawable bd11 = new BitmapDrawable(bitmap);
            bd11.setBounds(0, 0, 31, 31);
            regEmailInput.setCompoundDrawables(bd11, null, null, null);

            bitmap = DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/inputbox_bg.png", -1, -1);
            BitmapDrawable bd12 = new BitmapDrawable(bitmap);
            regEmailInput.setBackgroundDrawable(bd12);
            regEmailInput
                    .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            256)});
            regEmailInput.setPadding(15, 0, 0, 0);
            regEmailInput.setId(314);

            regEmailInput.setLayoutParams(lpp);
            registerPanel.addView(regEmailInput);

            ImageView regButton = new ImageView(this);
            lpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lpp.addRule(RelativeLayout.BELOW, 314);
            lpp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            lpp.setMargins(0, dip2px(this, 30), 0, 0);
            regButton.setScaleType(ScaleType.FIT_XY);
            regButton.setImageBitmap(DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/lg_reg.png", -1, -1));
            regButton.setLayoutParams(lpp);
            registerPanel.addView(regButton);

            registerPanel.setVisibility(View.GONE);

            loginBox.addView(registerPanel);

            loginPanel.addView(loginBox);

            // The local loginPanel shadows the field. This copy lets loginSuccess hide the whole
            // form later.
            this.loginPanel = loginPanel;

            // The addView order sets the drawing order: the form first, then the toast, the
            // register-success overlay and the wait overlay. Each is drawn above the ones before
            // it, so the wait overlay covers everything while it is shown.
            mainPanel.addView(loginPanel);

            // show login success msg
            toptipPanel = initToptipMsgPanel();
            mainPanel.addView(toptipPanel);

            regSuccessPanel = initRegisterSuccessPanel();
            mainPanel.addView(regSuccessPanel);

            // add global processBar
            processBarPanel = initProcessBarPanel();
            mainPanel.addView(processBarPanel);

            // event
            loginTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login tab: shows the login panel, hides the other two and marks tab 0 as
                    // selected.
                    registerPanel.setVisibility(View.GONE);
                    forgotPanel.setVisibility(View.GONE);
                    lPanel.setVisibility(View.VISIBLE);
                    tabIndex = 0;

                    // The tabs trade backgrounds and sizes based on their current layout values:
                    // the login tab takes the larger height and width, the register tab the
                    // smaller. Clicking the tab that is already selected leaves both sizes as they
                    // were, because min and max of the same pair give the same result.
                    RelativeLayout.LayoutParams rRc = (LayoutParams) registerTab
                            .getLayoutParams();
                    int rHeight = rRc.height;
                    int rWidth = rRc.width;

                    RelativeLayout.LayoutParams lRc = (LayoutParams) loginTab
                            .getLayoutParams();
                    int lHeight = lRc.height;
                    int lWidth = lRc.width;

                    try {
                        Bitmap nBitmap = DecodeUtils
                                .decodeNinePatch(TradeSession.getInstance()
                                        .getResourcePath()
                                        + "/lg_tab_sel.9.png");
                        NinePatchDrawable nDrawable = new NinePatchDrawable(
                                getResources(), nBitmap,
                                nBitmap.getNinePatchChunk(), new Rect(), null);
                        loginTab.setBackgroundDrawable(nDrawable);

                        nBitmap = DecodeUtils
                                .decodeNinePatch(TradeSession.getInstance()
                                        .getResourcePath()
                                        + "/reg_tab_unsel.9.png");
                        nDrawable = new NinePatchDrawable(getResources(),
                                nBitmap, nBitmap.getNinePatchChunk(),
                                new Rect(), null);
                        registerTab.setBackgroundDrawable(nDrawable);
                    } catch (Exception e) {
                        Logger.error(e);
                    }

                    // Example at density 1 after a register click, with the login tab 176 px wide
                    // plus a 3 px margin and the register tab 179 px: this click makes the
                    // register tab 176, the login tab 179, and the margin 0.
                    rRc.height = lHeight < rHeight ? lHeight : rHeight;
                    rRc.width = lWidth < rWidth ? lWidth : rWidth;
                    registerTab.setLayoutParams(rRc);

                    lRc.height = rHeight <= lHeight ? lHeight : rHeight;
                    lRc.width = rWidth <= lWidth ? lWidth : rWidth;
                    lRc.setMargins(0, 0, 0, 0);

                    loginTab.setLayoutParams(lRc);
                }

            });

            registerTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Register tab: shows the register panel, hides the other two and marks tab 1
                    // as selected.
                    registerPanel.setVisibility(View.VISIBLE);
                    forgotPanel.setVisibility(View.GONE);
                    lPanel.setVisibility(View.GONE);

                    tabIndex = 1;

                    RelativeLayout.LayoutParams rRc = (LayoutParams) registerTab
                            .getLayoutParams();
                    int rHeight = rRc.height;
                    int rWidth = rRc.width;

                    RelativeLayout.LayoutParams lRc = (LayoutParams) loginTab
                            .getLayoutParams();
                    int lHeight = lRc.height;
                    int lWidth = lRc.width;

                    try {
                        Bitmap nBitmap = DecodeUtils
                                .decodeNinePatch(TradeSession.getInstance()
                                        .getResourcePath()
                                        + "/lg_tab_unsel.9.png");
                        NinePatchDrawable nDrawable = new NinePatchDrawable(
                                getResources(), nBitmap,
                                nBitmap.getNinePatchChunk(), new Rect(), null);
                        loginTab.setBackgroundDrawable(nDrawable);

                        nBitmap = DecodeUtils
                                .decodeNinePatch(TradeSession.getInstance()
                                        .getResourcePath()
                                        + "/reg_tab_sel.9.png");
                        nDrawable = new NinePatchDrawable(getResources(),
                                nBitmap, nBitmap.getNinePatchChunk(),
                                new Rect(), null);
                        registerTab.setBackgroundDrawable(nDrawable);
                    } catch (Exception e) {
                        Logger.error(e);
                    }

                    // Mirror of the login-tab swap: the register tab takes the larger height and
                    // width, the login tab the smaller.
                    rRc.height = rHeight > lHeight ? rHeight : lHeight;
                    rRc.width = rWidth > lWidth ? rWidth : lWidth;
                    registerTab.setLayoutParams(rRc);

                    lRc.height = lHeight >= rHeight ? rHeight : lHeight;
                    lRc.width = lWidth < rWidth ? lWidth : rWidth;
                    // The login tab shifts right by the width difference, so its wrap-content
                    // holder keeps the same total width and the register tab, placed RIGHT_OF that
                    // holder, stays put. Example at density 1: before the click the login tab is
                    // 179 and the register tab 176. After it, the login tab is 176 with a 3 px
                    // margin (holder still 179) and the register tab is 179.
                    int ow = Math.abs(rWidth - lWidth);
                    lRc.setMargins(ow, 0, 0, 0);

                    loginTab.setLayoutParams(lRc);
                }

            });

            // The forgot link shows the forgot panel but leaves tabIndex and the tab pictures
            // unchanged. The back button below returns to the login panel.
            fText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerPanel.setVisibility(View.GONE);
                    lPanel.setVisibility(View.GONE);

                    forgotPanel.setVisibility(View.VISIBLE);
                }

            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerPanel.setVisibility(View.GONE);
                    forgotPanel.setVisibility(View.GONE);
                    lPanel.setVisibility(View.VISIBLE);
                }

            });

            // Pressed-state swap for the back button. Returning false keeps its click listener
            // working.
            backButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageView) v).setImageBitmap(DecodeUtils
                                .decodeBitmap(TradeSession.getInstance()
                                        .getResourcePath()
                                        + "/lg_fpw_back_down.png", -1, -1));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageView) v).setImageBitmap(DecodeUtils
                                .decodeBitmap(TradeSession.getInstance().getResourcePath()
                                        + "/lg_fpw_back.png", -1, -1));
                    }

                    return false;
                }
            });

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message line is hidden at each attempt, so an old error does not linger.
                    // An empty ID or password is reported here, and no request is sent.
                    loginMessage.setVisibility(View.GONE);
                    String id = idInput.getText().toString();
                    String password = passwordInput.getText().toString();
                    if (id == null || password == null || id.equals("")
                            || password.equals("")) {
                        loginMessage.setText("ID or Password can not be empty!");
                        loginMessage.setVisibility(View.VISIBLE);
                    } else {
                        // The overlay blocks the form until result handling hides it. The typed ID
                        // is kept as userName for the welcome toast.
                        processBarPanel.setVisibility(View.VISIBLE);
                        userName = id;
                        TradeSession.getInstance().login(id, password,
                                new UserLoginListenerHandler(GameActivity.this));
                    }
                }

            });

            loginButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The picture names depend on orientation: the _h set in landscape and
                    // lg_login in portrait, matching what resizeLoginLayout loaded. For any other
                    // orientation value, a touch leaves the picture unchanged.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageView) v).setImageBitmap(DecodeUtils
                                    .decodeBitmap(TradeSession.getInstance()
                                            .getResourcePath() + "/login_btn_h_down.png", -1,
                                            -1));
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageView) v).setImageBitmap(DecodeUtils
                                    .decodeBitmap(TradeSession.getInstance().getResourcePath() + "/login_btn_h.png",
                                            -1, -1));
                        }

                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageView) v).setImageBitmap(DecodeUtils
                                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                                            + "/lg_login_down.png", -1, -1));
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageView) v).setImageBitmap(DecodeUtils
                                    .decodeBitmap(TradeSession.getInstance().getResourcePath() + "/lg_login.png",
                                            -1, -1));
                        }
                    }

                    return false;
                }
            });

            guestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guest login clears the message, shows the overlay and hands a GuestLoginTask
                    // to TradeSession.execute. The guest-failure text is set in result case 15.
                    loginMessage.setVisibility(View.GONE);
                    processBarPanel.setVisibility(View.VISIBLE);
                    TradeSession.getInstance().execute(
                            new GuestLoginTask(GameActivity.this));
                }

            });

            guestButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageView) v).setImageBitmap(DecodeUtils
                                    .decodeBitmap(TradeSession.getInstance()
                                            .getResourcePath() + "/guest_btn_h_down.png", -1,
                                            -1));
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageView) v).setImageBitmap(DecodeUtils
                                    .decodeBitmap(TradeSession.getInstance().getResourcePath() + "/guest_btn_h.png",
                                            -1, -1));
                        }

                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageView) v).setImageBitmap(DecodeUtils
                                    .decodeBitmap(TradeSession.getInstance()
                                            .getResourcePath() + "/guest_btn_v_down.png", -1,
                                            -1));
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageView) v).setImageBitmap(DecodeUtils
                                    .decodeBitmap(TradeSession.getInstance().getResourcePath() + "/guest_btn_v.png",
                                            -1, -1));
                        }
                    }

                    return false;
                }
            });

            // facebook
            facebookButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Pressed-state swap for the Facebook button, with landscape and portrait
                    // picture sets like the login and guest buttons. Its click goes to
                    // FacebookLoginClickListener at the end of this method.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageView) v).setImageBitmap(DecodeUtils
                                    .decodeBitmap(TradeSession.getInstance()
                                            .getResourcePath() + "/facebook_btn_h_down.png", -1,
                                            -1));
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageView) v).setImageBitmap(DecodeUtils
                                    .decodeBitmap(TradeSession.getInstance().getResourcePath() + "/facebook_btn_h.png",
                                            -1, -1));
                        }

                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageView) v).setImageBitmap(DecodeUtils
                                    .decodeBitmap(TradeSession.getInstance()
                                            .getResourcePath() + "/facebook_btn_v_down.png", -1,
                                            -1));
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageView) v).setImageBitmap(DecodeUtils
                                    .decodeBitmap(TradeSession.getInstance().getResourcePath() + "/facebook_btn_v.png",
                                            -1, -1));
                        }
                    }

                    return false;
                }
            });

            // RegisterClickListener receives this activity, through which it can reach the
            // package-private register fields and messages.
            regButton.setOnClickListener(new RegisterClickListener(this));

            regButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageView) v).setImageBitmap(DecodeUtils
                                .decodeBitmap(TradeSession.getInstance().getResourcePath()
                                        + "/lg_reg_down.png", -1, -1));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageView) v).setImageBitmap(DecodeUtils
                                .decodeBitmap(TradeSession.getInstance().getResourcePath() + "/lg_reg.png", -1,
                                        -1));
                    }
                    return false;
                }
            });

            // ok button
            okButton.setOnClickListener(new ForgetPasswordClickListener(this));

            okButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageView) v).setImageBitmap(DecodeUtils
                                .decodeBitmap(TradeSession.getInstance().getResourcePath()
                                        + "/lg_fpw_ok_down.png", -1, -1));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageView) v).setImageBitmap(DecodeUtils
                                .decodeBitmap(TradeSession.getInstance().getResourcePath() + "/lg_fpw_ok.png",
                                        -1, -1));
                    }
                    return false;
                }
            });

            facebookButton.setOnClickListener(new FacebookLoginClickListener(this));
        } catch (Exception e) {
            Logger.error(e);
        }
        return mainPanel;
    }

    /**
     * Shows the "Welcome back" toast and hides the login form and wait overlay where they exist.
     * It then fades the toast from full to half opacity over 4 seconds, hides it and finishes
     * through onLoginActivityFinish. If no toast panel was built, nothing happens and the activity
     * stays open.
     */
    public void loginSuccess() {

        if (toptipPanel != null) {
            toptipText.setText("Welcome back " + (userName == null ? "" : userName));
            toptipText.setTextSize(16);
            if (loginPanel != null) {
                loginPanel.setVisibility(View.GONE);
            }

            if (processBarPanel != null) {
                processBarPanel.setVisibility(View.GONE);
            }
            // setAnimation only attaches the fade. It starts when the toast is next drawn, which
            // the VISIBLE call at the end of this method triggers, so the listener is in place
            // before the first frame.
            AlphaAnimation anim = new AlphaAnimation(1f, 0.5f);
            anim.setDuration(4000);
            toptipPanel.setAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toptipPanel.setVisibility(View.GONE);
                    onLoginActivityFinish();
                }
            });
            toptipPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lays out and shows the register-success overlay for the current orientation. It places the
     * hint text by screen percentages and picks the landscape or portrait background. It fills the
     * ID and e-mail rows from TradeSession's UserInfo, shrinks their text for long e-mails, and
     * sizes the info panel from the screen. For any other orientation it skips the layout and only
     * makes the overlay visible.
     */
    private void layoutRegisterSuccess() {
        int screenWidth = 0;
        int screenHeight = 0;
        WindowManager w = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape
            Display display = w.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
            screenHeight = outMetrics.heightPixels;

            // Landscape hint box from screen percentages. For a 1920 x 1080 screen: x = 1920 * 11
            // / 100 = 211, y = 1080 * 46 / 100 = 496, width 633 and height 162 px.
            int pLeftMargin = screenWidth * 11 / 100;
            int pTopMargin = screenHeight * 46 / 100;
            int pWidth = screenWidth * 33 / 100;
            int pHeight = screenHeight * 15 / 100;

            regSuccessText.setX(pLeftMargin);
            regSuccessText.setY(pTopMargin);
            regSuccessText.setWidth(pWidth);
            regSuccessText.setHeight(pHeight);

            Bitmap bitmap = DecodeUtils.decodeBitmap(TradeSession.getInstance().getResourcePath()
                    + "/reg_ret_bg_h.jpg", -1, -1);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);

            regSuccessPanel.setBackgroundDrawable(drawable);
            // Clickable, so taps on the overlay are consumed and do not reach the login form
            // beneath it.
            regSuccessPanel.setClickable(true);

            UserInfo userInfo = TradeSession.getInstance().getUserInfo();
            String userEmail = userInfo.getEmail();
            String userId = userInfo.getId();
            int width = 0;
            // An e-mail longer than 90 characters drops both rows to 12 sp and sets the reserve to
            // 200 px instead of 400 for the width computed below.
            if (userEmail.length() > 90) {
                regIdText.setTextSize(12);
                regEmailText.setTextSize(12);
                width = 200;
            } else {
                regIdText.setTextSize(14);
                regEmailText.setTextSize(14);
                width = 400;
            }

            if (regIdText != null) {
                regIdText.setText("ID :" + userId);
            }
            if (regEmailText != null) {
                regEmailText.setText("Email :" + userEmail);
            }

            // Landscape info panel: its width is the screen width minus the reserve, its left edge
            // sits 10 px right of centre, and its top 150 px above the middle. For 1920 x 1080
            // with a short e-mail: width 1520, left 970, top 390 px.
            RelativeLayout.LayoutParams ip = (LayoutParams) regInfoPanel.getLayoutParams();
            ip.width = screenWidth - width;

            pLeftMargin = (screenWidth >> 1) + 10;
            pTopMargin = (screenHeight >> 1) - 150;
            ip.setMargins(pLeftMargin, pTopMargin, 0, 0);

            RelativeLayout.LayoutParams pp = (LayoutParams) regretButton.getLayoutParams();
            pp.setMargins(0, 0, 0, 25);
            regretButton.setLayoutParams(pp);

            regInfoPanel.setLayoutParams(ip);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // portrait
            Display display = w.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
            screenHeight = outMetrics.heightPixels;

            // Portrait hint box. For a 1080 x 1920 screen: x 205, y 652, width 648 and height 192
            // px.
            int pLeftMargin = screenWidth * 19 / 100;
            int pTopMargin = screenHeight * 34 / 100;
            int pWidth = screenWidth * 60 / 100;
            int pHeight = screenHeight * 10 / 100;

            regSuccessText.setX(pLeftMargin);
            regSuccessText.setY(pTopMargin);
            regSuccessText.setWidth(pWidth);
            regSuccessText.setHeight(pHeight);

            // set id, email
            UserInfo userInfo = TradeSession.getInstance().getUserInfo();
            String userEmail = userInfo.getEmail();
            String userId = userInfo.getId();
            if (userEmail.length() > 90) {
                regIdText.setTextSize(12);
                regEmailText.setTextSize(12);
            } else {
                regIdText.setTextSize(14);
                regEmailText.setTextSize(14);
            }

            if (regIdText != null) {
                regIdText.setText("ID :" + userId);
            }
            if (regEmailText != null) {
                regEmailText.setText("Email :" + userEmail);
            }

            Bitmap bitmap = DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/reg_ret_bg_v.jpg", -1, -1);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);

            regSuccessPanel.setBackgroundDrawable(drawable);
            regSuccessPanel.setClickable(true);

            // Portrait info panel: 160 px narrower than the screen and centred by halving the
            // leftover, with its top 80 px above the middle. For 1080 x 1920: width 920, left
            // (1080 - 920) >> 1 = 80, top 960 - 80 = 880 px.
            RelativeLayout.LayoutParams ip = (LayoutParams) regInfoPanel.getLayoutParams();
            ip.width = screenWidth - 160;

            pLeftMargin = (screenWidth - ip.width) >> 1;
            pTopMargin = (screenHeight >> 1) - 80;
            ip.setMargins(pLeftMargin, pTopMargin, 0, 0);

            RelativeLayout.LayoutParams pp = (LayoutParams) regretButton.getLayoutParams();
            pp.setMargins(0, 0, 0, dip2px(this, 25));
            regretButton.setLayoutParams(pp);

            regInfoPanel.setLayoutParams(ip);

        }
        regSuccessPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Shared exit: tells TradeSession the login activity is no longer active, sets its login
     * status to 0 and finishes. finish only schedules the close, so code after a call to this
     * keeps running, as it does in the ad tap handler.
     */
    public void onLoginActivityFinish() {
        TradeSession.getInstance().setLoginActivityActive(false);
        TradeSession.getInstance().setLoginStatus(0);
        finish();
    }

    /**
     * Reports a share outcome. It sets the toast text, hides the wait overlay and whichever share
     * card this screen built, then fades the toast over 1.5 seconds and finishes when the fade
     * ends. toptipText, processBarPanel and toptipPanel are used without null checks, so it needs
     * a screen that built all three, as both share screens do.
     */
    public void shareResultShow(boolean result) {
        toptipText.setText((result) ? "Share success" : "Share fails");
        toptipText.setTextSize(16);
        processBarPanel.setVisibility(View.GONE);

        try {
            if (sharePanel != null) {
                sharePanel.setVisibility(View.GONE);
            }

            if (screenShotPanel != null) {
                screenShotPanel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        // Same fade-then-finish sequence as loginSuccess, with a 1.5-second fade.
        AlphaAnimation anim = new AlphaAnimation(1f, 0.5f);
        anim.setDuration(1500);
        toptipPanel.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toptipPanel.setVisibility(View.GONE);
                onLoginActivityFinish();
            }
        });
        toptipPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Sizes the login screen for the current orientation each time onResume calls it: the box, the
     * tab widths, the width of every message and input field, and the size and picture of the
     * three buttons. Sizes are kept in dp and converted with dip2px where used. Landscape uses a
     * 360 x 250 dp box, 179 dp tabs and 260 dp fields; portrait uses 260 x 280, 129 and 200. Any
     * other orientation gets the landscape numbers but leaves the buttons unchanged.
     */
    private void resizeLoginLayout() {
        // sizes in dp
        int mWidth = 360;
        int mHeight = 250;

        int tWidth = 179;
        int lWidth = 260;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            mWidth = 360;
            mHeight = 250;
            tWidth = 179;

            RelativeLayout.LayoutParams btnlp = (LayoutParams) loginButton.getLayoutParams();
            // Landscape buttons: a 260 x 40 dp login button with two 120 x 40 dp buttons below it,
            // lined up with its left and right edges, which leaves 20 dp between them.
            btnlp.width = dip2px(this, 260);
            btnlp.height = dip2px(this, 40);
            loginButton.setLayoutParams(btnlp);
            loginButton.setImageBitmap(DecodeUtils.decodeBitmap(
                    TradeSession.getInstance().getResourcePath()
                            + "/login_btn_h.png", -1, -1));

            RelativeLayout.LayoutParams fblp = (LayoutParams) facebookButton.getLayoutParams();
            fblp.width = dip2px(this, 120);
            fblp.height = dip2px(this, 40);
            facebookButton.setLayoutParams(fblp);
            facebookButton.setImageBitmap(DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/facebook_btn_h.png", -1, -1));

            RelativeLayout.LayoutParams gblp = (LayoutParams) guestButton.getLayoutParams();
            gblp.width = dip2px(this, 120);
            gblp.height = dip2px(this, 40);
            guestButton.setLayoutParams(gblp);
            guestButton.setImageBitmap(DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/guest_btn_h.png", -1, -1));

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            mWidth = 260;
            mHeight = 280;
            tWidth = 129;
            lWidth = 200;

            RelativeLayout.LayoutParams btnlp = (LayoutParams) loginButton.getLayoutParams();
            // Portrait buttons: a 200 x 40 dp login button with two 90 x 40 dp buttons below it,
            // again 20 dp apart.
            btnlp.width = dip2px(this, 200);
            btnlp.height = dip2px(this, 40);
            loginButton.setLayoutParams(btnlp);
            loginButton.setImageBitmap(DecodeUtils.decodeBitmap(
                    TradeSession.getInstance().getResourcePath()
                            + "/lg_login.png", -1, -1));

            RelativeLayout.LayoutParams fblp = (LayoutParams) facebookButton.getLayoutParams();
            fblp.width = dip2px(this, 90);
            fblp.height = dip2px(this, 40);
            facebookButton.setLayoutParams(fblp);
            facebookButton.setImageBitmap(DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/facebook_btn_v.png", -1, -1));

            RelativeLayout.LayoutParams gblp = (LayoutParams) guestButton.getLayoutParams();
            gblp.width = dip2px(this, 90);
            gblp.height = dip2px(this, 40);
            guestButton.setLayoutParams(gblp);
            guestButton.setImageBitmap(DecodeUtils
                    .decodeBitmap(TradeSession.getInstance().getResourcePath()
                            + "/guest_btn_v.png", -1, -1));
        }

        // The box size follows the orientation values. The tabs above it and the fields inside it
        // get their widths next.
        RelativeLayout.LayoutParams lt = (LayoutParams) loginBox.getLayoutParams();
        lt.width = dip2px(this, mWidth);
        lt.height = dip2px(this, mHeight);

        loginBox.setLayoutParams(lt);

        int loginTabWidth = 0;
        int registerTabWidth = 0;

        // the selected tab is 3dp wider than the other one
        if (tabIndex == 0) {
            loginTabWidth = dip2px(this, tWidth);
            registerTabWidth = dip2px(this, tWidth - 3);
        } else {
            loginTabWidth = dip2px(this, tWidth - 3);
            registerTabWidth = dip2px(this, tWidth);
        }

        // Example in portrait at density 2 with the register tab selected: the login tab is
        // dip2px(126) = 252 px and the register tab is dip2px(129) = 258 px.
        RelativeLayout.LayoutParams bt = (LayoutParams) loginTab.getLayoutParams();
        bt.width = loginTabWidth;

        loginTab.setLayoutParams(bt);

        bt = (LayoutParams) registerTab.getLayoutParams();
        bt.width = registerTabWidth;

        registerTab.setLayoutParams(bt);

        // label
        int vWidth = dip2px(this, lWidth);

        // Every message and input field in the three panels gets the same width, 260 dp in
        // landscape or 200 dp in portrait, so switching panels keeps the column width steady.
        RelativeLayout.LayoutParams il = (LayoutParams) loginMessage.getLayoutParams();
        il.width = vWidth;
        loginMessage.setLayoutParams(il);

        // forget panel message
        il = (LayoutParams) forgetMessage.getLayoutParams();
        il.width = vWidth;
        forgetMessage.setLayoutParams(il);

        // register tab register message
        il = (LayoutParams) registerMessage.getLayoutParams();
        il.width = vWidth;
        registerMessage.setLayoutParams(il);

        // login inputs
        il = (LayoutParams) idInput.getLayoutParams();
        il.width = vWidth;
        idInput.setLayoutParams(il);

        il = (LayoutParams) passwordInput.getLayoutParams();
        il.width = vWidth;
        passwordInput.setLayoutParams(il);

        // forget panel email
        il = (LayoutParams) forgetEmailInput.getLayoutParams();
        il.width = vWidth;
        forgetEmailInput.setLayoutParams(il);

        // register panel id
        il = (LayoutParams) regIdInput.getLayoutParams();
        il.width = vWidth;
        regIdInput.setLayoutParams(il);
        // register panel password
        il = (LayoutParams) regPasswordInput.getLayoutParams();
        il.width = vWidth;
        regPasswordInput.setLayoutParams(il);
        // register panel email
        il = (LayoutParams) regEmailInput.getLayoutParams();
        il.width = vWidth;
        regEmailInput.setLayoutParams(il);
    }

    // Shares to Facebook at most once every 10 seconds.
    void shareToFacebook() {
        // Example: if the last share was at time T, a call at T + 9999 ms does nothing and leaves
        // the screen open, while a call at T + 10000 ms goes ahead.
        if (System.currentTimeMillis() - TradeSession.getInstance().getLastShareTime() >= 10000L) {
            // The activity is finished first. Then the session is marked as sharing, and share(3,
            // ...) starts with a FacebookShareListener bound to this activity.
            onLoginActivityFinish();
            TradeSession.getInstance().setSharing(true);
            TradeSession.getInstance().share(3, new FacebookShareListener(this));
        }
    }

    /**
     * Uploads the screenshot at screenShotFile with the session's share message. An empty message
     * is replaced by the default one. A null message is passed on unchanged, because the null
     * check fails before the empty test.
     */
    void uploadScreenShot() {
        String message = TradeSession.getInstance().getShareMessage();
        if (message != null && message.equals("")) {
            message = TradeSession.getInstance().getDefaultShareMessage(this);
        }
        TradeSession.getInstance().shareScreenShot(screenShotFile, message,
                new ScreenShotShareListener(this));
    }

    /**
     * Requests share content from the session with a GetFBShareInfo callback bound to this
     * activity. Result case 12 displays that content from shareMessage and shareImagePath.
     */
    public void getFBShareInfo() {
        TradeSession.getInstance().requestShareInfo(
                new GetFBShareInfo(this));
    }

    @Override
    public void onBackPressed() {
        // Only go2login reports back presses: it sends a bundle with result set to "cancel" to
        // sendLoginResult with false before the default handling runs.
        if ("go2login".equals(actionType)) {
            // back is ignored while the register result is shown
            if (3 == loginStatus) {
                return;
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("result", "cancel");
                TradeSession.getInstance().sendLoginResult(false, bundle);
            }
        }
        // The default back handling finishes the activity directly, not through
        // onLoginActivityFinish, so the session's active flag and login status are not reset on
        // this path.
        super.onBackPressed();
    }

    /**
     * Decodes an image file into a Bitmap. It returns null when the file cannot be opened (the
     * IOException is printed) or when BitmapFactory cannot decode it. try-with-resources closes
     * the stream in every case. A null path raises an exception that is not an IOException, so it
     * is not caught here.
     */
    public static Bitmap getLocalBitmap(String path) {
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Runs after onCreate and again each time the screen returns, doing the per-screen work. That
     * means notifying TradeSession, sizing the login form, filling the auto-login fields, starting
     * the ad timer, showing the welcome toast, requesting share info or starting the screenshot
     * fetch. Because it repeats on every resume, each branch runs again when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onActionResume is sent for four screen types; go2loginauto and go2loginSucc do not send
        // it.
        if ("go2FBShare".equals(actionType) || "go2login".equals(actionType)
                || "go2Ad".equals(actionType)
                || "go2FBScreenShotShare".equals(actionType)) {
            TradeSession.getInstance().onActionResume();
        }

        if ("go2login".equals(actionType)) {
            // Status 3 from the session means the register-success overlay is laid out and shown
            // in place of the resized form.
            loginStatus = TradeSession.getInstance().getLoginStatus();
            if (3 == loginStatus) {
                layoutRegisterSuccess();
            } else {
                resizeLoginLayout();
            }
        } else if ("go2loginauto".equals(actionType)) {
            resizeLoginLayout();
            // Only "cytedor" copies the stored ID and password into the fields, and no login
            // request is sent here. Any other type, including "facebook", changes nothing.
            if (autoLoginType.equals("cytedor")) {
                idInput.setText(autoLoginId);
                passwordInput.setText(autoLoginPw);
            } else if (autoLoginType.equals("facebook")) {
                // Facebook auto login needs nothing here.
            }
        } else if ("go2Ad".equals(actionType)) {
            // close the ad after 5 seconds unless it was clicked
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Handler is created on the main thread, so this check runs there five
                    // seconds after each resume. The ad closes unless adClicked is already true. A
                    // second resume posts another check, which the flag turns into a no-op once
                    // the first check has run.
                    if (!adClicked) {
                        TradeSession.getInstance().onAdClosed();
                        adClicked = true;
                        onLoginActivityFinish();
                    }
                }
            }, 5000);
        } else if ("go2loginSucc".equals(actionType)) {
            loginSuccess();
        } else if ("go2FBShare".equals(actionType)) {
            getFBShareInfo();
        } else if ("go2FBScreenShotShare".equals(actionType)) {
            // The overlay stays up while GetScreenShot runs on a plain background thread. Result
            // case 14 hides it and loads the preview.
            processBarPanel.setVisibility(View.VISIBLE);
            screenShotPanel.setVisibility(View.VISIBLE);
            new Thread(new GetScreenShot(this)).start();
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there. resultRunnable changes views, so it has to run on that thread.
     */
    final Handler handler = new Handler();
    // Shows the result of the last request, given by loginStatus.
    final Runnable resultRunnable = new Runnable() {
        @Override
        public void run() {
            // The code is copied back to TradeSession first, so the session's status matches what
            // this screen shows. onLoginActivityFinish later resets it to 0.
            TradeSession.getInstance().setLoginStatus(loginStatus);
            switch (loginStatus) {
                // 1: login succeeded. The overlay is hidden, and loginSuccess shows the welcome
                // toast and then finishes.
                case 1:
                    if (processBarPanel != null)
                        processBarPanel.setVisibility(View.GONE);
                    // login success.
                    loginSuccess();
                    break;
                // 2: wrong ID or password. The login message turns red and is shown.
                case 2:
                    if (processBarPanel != null)
                        processBarPanel.setVisibility(View.GONE);
                    loginMessage
                            .setText("Please enter the correct ID and password!");
                    loginMessage.setTextColor(Color.RED);
                    loginMessage.setVisibility(View.VISIBLE);
                    break;
                // 3: registration succeeded. The overlay is laid out and shown, and onBackPressed
                // ignores back while loginStatus stays 3.
                case 3:
                    processBarPanel.setVisibility(View.GONE);
                    layoutRegisterSuccess();
                    break;
                // 4 to 6: registration errors, shown on the register panel's red line.
                case 4:
                    processBarPanel.setVisibility(View.GONE);
                    registerMessage.setText("ID already exist!");
                    registerMessage.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    processBarPanel.setVisibility(View.GONE);
                    registerMessage.setText("E-mail has been registered!");
                    registerMessage.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    processBarPanel.setVisibility(View.GONE);
                    registerMessage.setText("Register Failed!");
                    registerMessage.setVisibility(View.VISIBLE);
                    break;
                // 7 to 9: forgot-password outcomes. They replace the panel's instruction text, in
                // black for the sent message and red for failures.
                case 7:
                    processBarPanel.setVisibility(View.GONE);
                    forgetMessage.setTextColor(Color.BLACK);
                    forgetMessage
                            .setText("The password has been sent to your Email address.");
                    break;
                case 8:
                    processBarPanel.setVisibility(View.GONE);
                    forgetMessage.setTextColor(Color.RED);
                    forgetMessage.setText("Email has not registered!");
                    break;
                case 9:
                    processBarPanel.setVisibility(View.GONE);
                    forgetMessage.setTextColor(Color.RED);
                    forgetMessage.setText("Request Send Failed, Please retry!");
                    break;
                // 10 and 11: share outcome, passed to shareResultShow, which fades a toast and
                // then finishes.
                case 10:
                    shareResultShow(true);
                    break;
                case 11:
                    shareResultShow(false);
                    break;
                // 12: share info is ready. The overlay is hidden and the share card shown; the
                // title and picture are set only when shareMessage and shareImagePath are
                // non-empty.
                case 12:
                    processBarPanel.setVisibility(View.GONE);
                    sharePanel.setVisibility(View.VISIBLE);
                    if (shareMessage != null && !shareMessage.equals(""))
                        shareTitleText.setText(shareMessage);
                    if (shareImagePath != null && !shareImagePath.equals("")) {
                        // Loading share picture
                        Bitmap shareBitmap = getLocalBitmap(shareImagePath);
                        if (shareBitmap != null) {
                            shareImage.setImageBitmap(shareBitmap);
                        }
                    }

                    break;
                // 13: Facebook login failed, shown on the login message line.
                case 13:
                    if (processBarPanel != null) {
                        processBarPanel.setVisibility(View.GONE);
                    }
                    loginMessage.setText("Facebook login failed!");
                    loginMessage.setTextColor(Color.RED);
                    loginMessage.setVisibility(View.VISIBLE);
                    break;
                // 14: the screenshot is ready. The preview is loaded from screenShotFile. When
                // auto share is "true", the overlay goes back up and the upload starts without a
                // tap.
                case 14:
                    processBarPanel.setVisibility(View.GONE);

                    final Bitmap sb = getLocalBitmap(screenShotFile);
                    if (sb != null) {
                        screenShotPreview.setImageBitmap(sb);
                    }
                    if (screenShotAutoShare.equals("true")) {
                        if (processBarPanel != null) {
                            processBarPanel.setVisibility(View.VISIBLE);
                        }
                        TradeSession.getInstance().execute(new ScreenShotUploadTask(GameActivity.this));
                    }

                    break;
                // 15: guest login failed, shown on the login message line. Any other code changes
                // nothing beyond the status copy above.
                case 15:
                    if (processBarPanel != null) {
                        processBarPanel.setVisibility(View.GONE);
                    }
                    loginMessage.setText("Guest login failed!!!");
                    loginMessage.setTextColor(Color.RED);
                    loginMessage.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns a fixed translation of the register-success hint for the device languages zh, ja,
     * ms, ru and th. The text is replaced only when the argument equals the English hint exactly;
     * any other text, or any other language, comes back unchanged.
     */
    public String getRegSuccessMsgText(String txt) {
        String msg = txt;
        Locale l = this.getResources().getConfiguration().locale;
        // Language codes are compared in lower case, and toLowerCase uses the default locale.
        String language = l.getLanguage().toLowerCase();

        if (language.equals("zh")) {
            if (msg.equals("Screenshot this page for your records")) {
                msg = "\u8acb\u59a5\u5584\u4fdd\u5b58\u60a8\u7684ID\uff0c\u4ee5\u5099\u5c07\u4f86\u67e5\u8a62\u4f7f\u7528\u3002";
            }
        } else if (language.equals("ja")) {
            if (msg.equals("Screenshot this page for your records")) {
                msg = "\u30b9\u30af\u30ea\u30fc\u30f3\u30b7\u30e7\u30c3\u30c8\u3092\u53d6\u308b\u306a\u3069\u3057\u3066\u5927\u5207\u306b\u4fdd\u5b58\u3057\u3066\u304f\u3060\u3055\u3044 ";
            }
        } else if (language.equals("ms")) {
            if (msg.equals("Screenshot this page for your records")) {
                msg = "\u8acb\u59a5\u5584\u4fdd\u5b58\u60a8\u7684ID\uff0c\u4ee5\u5099\u5c07\u4f86\u67e5\u8a62\u4f7f\u7528\u3002";
            }
        } else if (language.equals("ru")) {
            if (msg.equals("Screenshot this page for your records")) {
                msg = "\u0417\u0430\u043f\u043e\u043c\u043d\u0438\u0442\u0435 \u0441\u0432\u043e\u0439 ID \u043d\u0430 \u0432\u0441\u044f\u043a\u0438\u0439 \u0441\u043b\u0443\u0447\u0430\u0439";
            }
        } else if (language.equals("th")) {
            if (msg.equals("Screenshot this page for your records")) {
                msg = "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e40\u0e01\u0e47\u0e1a\u0e23\u0e31\u0e01\u0e29\u0e32\u0e44\u0e2d\u0e14\u0e35\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13 \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e43\u0e0a\u0e49\u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a\u0e01\u0e32\u0e23\u0e04\u0e49\u0e19\u0e2b\u0e32\u0e43\u0e19\u0e04\u0e23\u0e31\u0e49\u0e07\u0e2b\u0e19\u0e49\u0e32";
            }
        }

        return msg;
    }
}
