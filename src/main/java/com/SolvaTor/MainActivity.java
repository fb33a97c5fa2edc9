package com.SolvaTor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.SolvaTor.ToolClass.SPUtils;
import com.SolvaTor.ui.GlassDialog;
import com.SolvaTor.ui.GlassSwitch;
import com.SolvaTor.ui.GlassTabBar;
import com.SolvaTor.ui.LiquidUI;
import com.SolvaTor.ui.SettingRowView;
import com.SolvaTor.ui.SpringInterpolator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 超自然行动组 · 毛玻璃液态界面主界面
 *
 *  - 首页 / 我的 两页切换，弹簧动画过渡
 *  - 卡密登录校验、公告 / 更新检查、启动游戏与悬浮窗
 */
public class MainActivity extends Activity {

    // root 运行模式开关
    public static final boolean app_Operation_mode_root = false;
    private static Activity m_activity;
    private boolean isUp = false;

    // ========== 核心状态 ==========
    private String baseUrl = "https://wy.llua.cn/v2/";

    // ========== 玻璃 UI 状态 ==========
    private static final int[] ACCENT_PALETTE = {
            0xFFD8869F, 0xFF7EB8FF, 0xFF7AD8B0, 0xFFB69CFF,
    };
    private int currentPage = 0;           // 0 首页 / 1 我的
    private GlassTabBar tabBar;
    private ScrollView mainContentScroll;  // 首页
    private ScrollView settingsContentScroll; // 我的：设置中心
    private EditText etCardKey;
    private Button btnStart;
    private ImageButton btnClearKami;
    private GlassSwitch swAutoStart;

    // ========== 游戏切换管理 ==========
    private final Handler gameSwitchHandler = new Handler();
    public static final GameInfo[] GAME_INFOS = {
            new GameInfo("超自然行动组", "SolvaTor_Chaoran", "com.pi.czrxdfirst")
    };
    public static GameInfo currentGameInfo;
    private int currentGameIndex = 0;

    private final Handler mainHandler = new Handler();

    private final Handler handler = new Handler();
    private static AtomicBoolean isInitWin = new AtomicBoolean(false);

    // 应用初始化状态
    public static boolean app_init_mode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        applyImmersiveFullscreen();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        checkStoragePermission();
        m_activity = this;
        mContext = this;
        baseUrl = (String) SPUtils.getParam(this, "base_url", baseUrl);

        // 液态毛玻璃：应用强调色 + 模糊壁纸底图
        LiquidUI.setAccent(LiquidUI.loadAccent(this));
        setContentView(R.layout.main_mocn);
        LiquidUI.applyGlassWallpaper(this);

        // 窗口背景图
        try { getWindow().setBackgroundDrawableResource(R.drawable.app); }
        catch (Exception e) { e.printStackTrace(); }

        // 首页内容区：透明背景并显示
        mainContentScroll = findViewById(R.id.main_content_scroll);
        if (mainContentScroll != null) {
            mainContentScroll.setBackgroundColor(0);
            mainContentScroll.setVisibility(View.VISIBLE);
        }

        // 获取EditText并显示保存的卡密
        etCardKey = findViewById(R.id.et_card_key);
        if (etCardKey != null) {
            String stored_kami = 读取文件("/sdcard/.km");
            if (stored_kami == null || stored_kami.isEmpty()) {
                etCardKey.setHint("请输入卡密");
                etCardKey.setEnabled(true);

            } else {
                etCardKey.setText(stored_kami);
                etCardKey.setEnabled(true);
            }
        }

        // 获取开始按钮引用
        btnStart = findViewById(R.id.kaiqi);

        // 从私有目录读取游戏选择
        loadGameSelectionFromPrivateDir();

        // 初始化液态玻璃交互：Tab 切换、清空卡密、我的页控件、入场动画
        setupLiquidUI();
        playHomeEntrance();

        // 检查是否已经初始化过
        app_init_mode = (Boolean) SPUtils.getParam(getApplicationContext(),
                "app_init_mode", false);

        // 获取公告、触发更新检测
        fetchAnnouncement();
        checkUpdate();

        // 延迟200ms初始化环境，再绑定登录按钮事件
        mainHandler.postDelayed(new InitTask(), 200);
    }

    private void initMainProcess() {
        try {
            System.loadLibrary(currentGameInfo.libName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        app_init_mode = true;
        SPUtils.setParam(getApplicationContext(), "app_init_mode", app_init_mode);
    }

    /**
     * 应用沉浸式全屏，并适配刘海屏 / 打孔屏 / 水滴屏。
     *
     * - LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES：让内容铺进刘海区
     * - IMMERSIVE_STICKY + FULLSCREEN/HIDE_NAVIGATION：全面屏沉浸
     * - LAYOUT_STABLE + LAYOUT_*_SCREEN：内容不因状态栏显隐而跳动
     */
    private void applyImmersiveFullscreen() {
        try {
            Window win = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                win.setAttributes(lp);
            }
            win.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } catch (Throwable ignore) { }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) applyImmersiveFullscreen();
    }

    // ============================================================
    //  液态毛玻璃 UI：Tab / 卡片 / 按钮 / 入场动画
    // ============================================================

    private void setupLiquidUI() {
        // 副标题显示版本号
        try {
            TextView sub = findViewById(R.id.tv_sub_title);
            String vn = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (sub != null && vn != null) sub.setText("超自然行动组 · v" + vn);
        } catch (Throwable ignore) {
        }

        tabBar = findViewById(R.id.tab_bar);
        settingsContentScroll = findViewById(R.id.settings_content_scroll);

        // TabBar 切换：首页 ↔ 我的
        if (tabBar != null) {
            tabBar.setOnTabSelectedListener(new TabSelectListener());
        }

        // 清空卡密按钮
        btnClearKami = findViewById(R.id.btn_clear_kami);
        if (etCardKey != null && btnClearKami != null) {
            etCardKey.addTextChangedListener(new CardKeyWatcher());
            btnClearKami.setOnClickListener(new ClearKeyClickListener());
            refreshClearButton(etCardKey.getText().length() > 0);
        }

        // 「我的」页各控件
        setupSettingsPage();
    }

    /** 清空按钮：卡密非空时淡入可见，否则直接隐藏。 */
    private void refreshClearButton(boolean show) {
        if (btnClearKami == null) return;
        if (show) {
            if (btnClearKami.getVisibility() != View.VISIBLE) {
                btnClearKami.setVisibility(View.VISIBLE);
                btnClearKami.setAlpha(0f);
                btnClearKami.animate().alpha(0.65f).setDuration(200).start();
            }
        } else {
            btnClearKami.setVisibility(View.GONE);
            btnClearKami.setAlpha(0.65f);
        }
    }

    /** 「我的」页：自启开关 + 返回首页胶囊 + 快捷网格 + 主题色盘。 */
    private void setupSettingsPage() {
        // 自动启动游戏 —— GlassSwitch 开关
        SettingRowView rowAuto = findViewById(R.id.sr_auto_start);
        if (rowAuto != null) {
            rowAuto.setChevronVisible(false);
            swAutoStart = new GlassSwitch(this);
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            rowAuto.getSlot().addView(swAutoStart, lp);
            swAutoStart.setOn(readAutoStartState(), false);
            swAutoStart.setOnCheckedChangeListener(new AutoStartListener());
        }

        // 返回首页
        View chip = findViewById(R.id.btn_home_chip);
        if (chip != null) {
            chip.setOnClickListener(new HomeChipClickListener());
        }

        // 快捷网格六块毛玻璃按钮
        setupQuickGrid();

        // 主题色盘 —— 程序化构建到 sr_accent 行的 slot 中
        SettingRowView rowAccent = findViewById(R.id.sr_accent);
        if (rowAccent != null) setupAccentPalette(rowAccent);
    }

    /** 快捷网格 6 个动作按钮绑定。 */
    private void setupQuickGrid() {
        bindQuick(R.id.quick_overlay, new OverlayPermissionTask());
        bindQuick(R.id.quick_clear, new ClearCacheTask());
        bindQuick(R.id.quick_qq, new JoinGroupTask());
        bindQuick(R.id.quick_about, new AboutTask());
        bindQuick(R.id.quick_restart, new RestartTask());
        bindQuick(R.id.quick_exit, new ExitTask());
    }

    private void bindQuick(int id, final Runnable action) {
        View v = findViewById(id);
        if (v == null) return;
        v.setOnClickListener(new ActionClickListener(action));
        v.setOnTouchListener(new PressScaleTouchListener());
    }

    /** 在「主题色盘」行的 slot 中构建 4 个可点击小圆点。 */
    private void setupAccentPalette(SettingRowView rowAccent) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final View[] dots = new View[ACCENT_PALETTE.length];
        for (int i = 0; i < ACCENT_PALETTE.length; i++) {
            final int c = ACCENT_PALETTE[i];
            View dot = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LiquidUI.dp(this, 22), LiquidUI.dp(this, 22));
            lp.setMargins(LiquidUI.dp(this, 3), 0, LiquidUI.dp(this, 3), 0);
            dot.setLayoutParams(lp);
            dot.setOnClickListener(new AccentClickListener(c, dots));
            dots[i] = dot;
            row.addView(dot);
        }
        rowAccent.getSlot().addView(row);
        refreshPaletteSelection(dots, LiquidUI.getAccent());
    }

    /** 根据当前主题色重绘色盘选中态（选中：更粗描边 + 回弹放大）。 */
    private void refreshPaletteSelection(View[] dots, int current) {
        for (int i = 0; i < dots.length; i++) {
            boolean selected = (ACCENT_PALETTE[i] == current);
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(ACCENT_PALETTE[i]);
            d.setStroke(LiquidUI.dp(this, selected ? 3 : 1),
                    selected ? 0xFF1B1820 : 0x664E4960);
            dots[i].setBackgroundDrawable(d);
            dots[i].animate().scaleX(selected ? 1.15f : 1f)
                    .scaleY(selected ? 1.15f : 1f)
                    .setDuration(280).setInterpolator(new SpringInterpolator()).start();
        }
    }

    /** 主题色更换后提示重启以全量生效（复用 GlassDialog）。 */
    private void showRestartDialog() {
        try {
            new GlassDialog(this)
                    .title("主题色已更新")
                    .message("重启软件后，新主题将应用到所有界面")
                    .negative("暂不", null)
                    .positive("立即重启", new RestartConfirmListener())
                    .show();
        } catch (Throwable e) {
            showToast(this, "主题色已更新，重启软件后完全生效");
        }
    }

    private final Runnable restartRunnable = new RestartActivityTask();

    /**
     * 弹簧页面切换：当前页淡出位移退出，新页上浮淡入。
     */
    private void switchPage(int page) {
        if (page == currentPage) return;
        currentPage = page;
        final ScrollView out = (page == 1) ? mainContentScroll : settingsContentScroll;
        final ScrollView in = (page == 1) ? settingsContentScroll : mainContentScroll;
        if (out == null || in == null) return;
        hideKeyboard();

        out.animate()
                .alpha(0f)
                .translationY(dp2px(this, page == 1 ? -14 : 14))
                .setDuration(150)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(new PageSwitchEndTask(out, in, page))
                .start();
    }

    /** 首页入场动画：逐子元素弹簧上浮。 */
    private void playHomeEntrance() {
        LinearLayout stack = findViewById(R.id.home_stack);
        if (stack == null) return;
        for (int i = 0; i < stack.getChildCount(); i++) {
            View child = stack.getChildAt(i);
            child.setAlpha(0f);
            child.setTranslationY(dp2px(this, 26));
            child.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setStartDelay(140 + i * 60L)
                    .setDuration(520)
                    .setInterpolator(new SpringInterpolator())
                    .start();
        }
    }

    private void syncAutoStartUI(boolean on) {
        if (swAutoStart != null && swAutoStart.isOn() != on) {
            swAutoStart.setOn(on, true);
        }
    }

    // ====== 自启持久化 ======

    private boolean readAutoStartState() {
        FileInputStream fis = null;
        try {
            fis = openFileInput("游戏开关状态.txt");
            int len = fis.available();
            byte[] buffer = new byte[len];
            fis.read(buffer);
            String state = new String(buffer, "UTF-8").trim();
            return "开启".equals(state);
        } catch (Exception e) {
            return false;
        } finally {
            if (fis != null) {
                try { fis.close(); } catch (IOException ignored) { }
            }
        }
    }

    private void writeAutoStartState(boolean enabled) {
        FileOutputStream fos = null;
        try {
            fos = openFileOutput("游戏开关状态.txt", Context.MODE_PRIVATE);
            fos.write((enabled ? "开启" : "关闭").getBytes("UTF-8"));
            fos.flush();
        } catch (Exception ignored) {
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (IOException ignored) { }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        gameSwitchHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
    }

    // ============================================================
    //  公告 / 更新 / 校验 / 解绑
    // ============================================================

    private void fetchAnnouncement() {
        new Thread(new AnnouncementTask()).start();
    }

    private void checkUpdate() {
        new Thread(new UpdateCheckTask()).start();
    }

    private void verifyCardKey(String k, String m) {
        new Thread(new CardVerifyTask(k, m)).start();
    }

    private void unbindCardKey(String k, String m) {
        new Thread(new UnbindTask(k, m)).start();
    }

    public static int randomInt(int min, int max) {
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }

    public String httpPost(String address, String urlData) {
        String responseText = "";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(address);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(9000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(urlData.getBytes());
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            responseText = sb.toString();
        } catch (Exception e) {
            responseText = e.getMessage();
        }
        return responseText;
    }

    private String md5Hex(String content) {
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(content.getBytes(StandardCharsets.UTF_8));
            byte[] md = mdTemp.digest();
            StringBuilder buf = new StringBuilder();
            for (byte b : md) {
                buf.append(String.format("%02X", b));
            }
            return buf.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String base64Encode(String data) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < bytes.length; i += 3) {
            int b = 0;
            int bytesToEncode = Math.min(3, bytes.length - i);
            for (int j = 0; j < bytesToEncode; j++) {
                b |= (bytes[i + j] & 0xFF) << (16 - (j * 8));
            }
            for (int k = 0; k < 4; k++) {
                if (k < bytesToEncode + 1) {
                    encoded.append(BASE64_CHARSET[(b >> (18 - (k * 6))) & 0x3F]);
                } else {
                    encoded.append('=');
                }
            }
        }
        return encoded.toString();
    }

    private final char[] BASE64_CHARSET = {
            65,66,67,68,69,70,71,72,73,74,75,76,77,78,79,80,
            81,82,83,84,85,86,87,88,89,90,97,98,99,100,101,
            102,103,104,105,106,107,108,109,110,111,112,113,
            114,115,116,117,118,119,120,121,122,48,49,50,51,
            52,53,54,55,56,57,43,47
    };

    public byte[] decode(String data) {
        int[] decodeMap = new int[128];
        for (int i = 0; i < BASE64_CHARSET.length; i++) {
            decodeMap[BASE64_CHARSET[i]] = i;
        }
        int len = data.length();
        int padding = 0;
        if (data.charAt(len - 1) == '=') padding++;
        if (data.charAt(len - 2) == '=') padding++;
        int outputLen = (len * 6 / 8) - padding;
        byte[] output = new byte[outputLen];
        int bits = 0, bitCount = 0, outIndex = 0;
        for (int i = 0; i < len; i++) {
            char c = data.charAt(i);
            if (c == '=') break;
            int val = decodeMap[c];
            bits = (bits << 6) | val;
            bitCount += 6;
            if (bitCount >= 8) {
                bitCount -= 8;
                output[outIndex++] = (byte)((bits >> bitCount) & 0xFF);
            }
        }
        return output;
    }

    private String base64DecodeToString(String data) {
        int[] decodeMap = new int[128];
        for (int i = 0; i < BASE64_CHARSET.length; i++) {
            decodeMap[BASE64_CHARSET[i]] = i;
        }
        int len = data.length();
        int padding = 0;
        if (data.charAt(len - 1) == '=') padding++;
        if (data.charAt(len - 2) == '=') padding++;
        int outputLen = (len * 6 / 8) - padding;
        byte[] output = new byte[outputLen];
        int bits = 0, bitCount = 0, outIndex = 0;
        for (int i = 0; i < len; i++) {
            char c = data.charAt(i);
            if (c == '=') break;
            int val = decodeMap[c];
            bits = (bits << 6) | val;
            bitCount += 6;
            if (bitCount >= 8) {
                bitCount -= 8;
                output[outIndex++] = (byte)((bits >> bitCount) & 0xFF);
            }
        }
        return new String(output, StandardCharsets.UTF_8);
    }

    private String customBase64Encode(String data, String customCharset) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        char[] charset = customCharset.toCharArray();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < bytes.length; i += 3) {
            int bytesToEncode = Math.min(3, bytes.length - i);
            int value = 0;
            for (int j = 0; j < bytesToEncode; j++) {
                value |= (bytes[i + j] & 0xFF) << (16 - j * 8);
            }
            for (int j = 0; j < 4; j++) {
                if (j < bytesToEncode + 1) {
                    int index = (value >> (18 - j * 6)) & 0x3F;
                    result.append(charset[index]);
                } else {
                    result.append('=');
                }
            }
        }
        return result.toString();
    }

    private String customBase64DecodeToString(String data, String customCharset) {
        int[] decodeMap = new int[128];
        char[] charset = customCharset.toCharArray();
        for (int i = 0; i < charset.length; i++) {
            decodeMap[charset[i]] = i;
        }
        int len = data.length();
        int padding = 0;
        if (data.charAt(len - 1) == '=') padding++;
        if (data.charAt(len - 2) == '=') padding++;
        int outputLen = (len * 6 / 8) - padding;
        byte[] output = new byte[outputLen];
        int bits = 0;
        int bitCount = 0;
        int outIndex = 0;
        for (int i = 0; i < len; i++) {
            char c = data.charAt(i);
            if (c == '=') break;
            int val = decodeMap[c];
            bits = (bits << 6) | val;
            bitCount += 6;
            if (bitCount >= 8) {
                bitCount -= 8;
                output[outIndex++] = (byte)((bits >> bitCount) & 0xFF);
            }
        }
        return new String(output, StandardCharsets.UTF_8);
    }

    private String rc4DecryptToString(byte[] data, String key) {
        byte[] decrypted = rc4Crypt(data, key);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private byte[] rc4Encrypt(String data, String key) {
        byte[] input = data.getBytes(StandardCharsets.UTF_8);
        return rc4Crypt(input, key);
    }

    private byte[] rc4Crypt(byte[] input, String key) {
        byte[] keyBytes = key.getBytes();
        byte[] s = new byte[256];
        for (int i = 0; i < 256; i++) s[i] = (byte) i;
        int j = 0;
        int keyLen = keyBytes.length;
        if (keyLen == 0) return null;
        for (int i = 0; i < 256; i++) {
            j = (j + (keyBytes[i % keyLen] & 0xFF) + (s[i] & 0xFF)) & 0xFF;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
        }
        int i = 0;
        j = 0;
        byte[] out = new byte[input.length];
        for (int k = 0; k < input.length; k++) {
            i = (i + 1) & 0xFF;
            j = (j + (s[i] & 0xFF)) & 0xFF;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
            int t = ((s[i] & 0xFF) + (s[j] & 0xFF)) & 0xFF;
            out[k] = (byte) (input[k] ^ s[t]);
        }
        return out;
    }

    private String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int n = bytes[i] & 0xFF;
            String s1 = Integer.toHexString(n);
            hex.append(s1.length() < 2 ? 0 : "").append(s1);
        }
        return hex.toString();
    }

    private String toHex(String data) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int n = bytes[i] & 0xFF;
            String s1 = Integer.toHexString(n);
            hex.append(s1.length() < 2 ? 0 : "").append(s1);
        }
        return hex.toString();
    }

    private byte[] hexToBytes(String hex) {
        byte[] bytes;
        if (hex.length() % 2 == 1) {
            bytes = new byte[(hex.length() + 1) / 2];
            hex = "0" + hex;
        } else {
            bytes = new byte[hex.length() / 2];
        }
        int j = 0;
        for (int i = 0; i < hex.length(); i += 2) {
            bytes[j++] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return bytes;
    }

    public static String sha1Hex(String s) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] bytes = sha1.digest(s.getBytes(StandardCharsets.UTF_8));
            return bytesToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-1 algorithm not available", e);
        }
    }

    public static String sha256Hex(String s) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] bytes = sha256.digest(s.getBytes(StandardCharsets.UTF_8));
            return bytesToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-256 algorithm not available", e);
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexBuilder = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                hexBuilder.append('0');
            }
            hexBuilder.append(hex);
        }
        return hexBuilder.toString();
    }

    public static String 读取文件(String filePathString) {
        String filePath = filePathString;
        String text = "";
        try {
            File file = new File(filePath);
            FileInputStream inputStream = new FileInputStream(file);
            //android中使用utf-8来读取文件
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader Buf = new BufferedReader(inputStreamReader);
            String line;
            while ((line = Buf.readLine()) != null) {
                text = text + line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    //写入---文件地址,文件内容
    public static void 写入文件(String filepath, String text) {
        File file = null;
        FileWriter fileWriter = null;
        try {
            file = new File(filepath);
            fileWriter = new FileWriter(file.getPath());
            fileWriter.write(text);
            fileWriter.close();
        } catch (IOException e) {

        }
    }

    // 绑定开始按钮点击事件
    private void bindStartButton() {
        btnStart.setOnClickListener(new LoginClickListener());
    }

    private void joinQQGroup(String key) {
        try {
            String url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=" + key + "&card_type=group&source=qrcode";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://qm.qq.com/q/" + key));
                startActivity(i);
            } catch (Exception e1) {
                Toast.makeText(this, "请安装 QQ 或检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 检查悬浮窗权限后启动游戏流程。
     */
    private void startAssist() {
        if (!Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())),
                    4444);
            showToast(this, "请授予悬浮窗权限");
            return;
        }
        new Thread(new GameLaunchTask()).start();
    }

    public static Context mContext;
    public static Context getContext() {
        return mContext;
    }

    /** 液态 Toast：水平居中靠上显示。 */
    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, dp2px(context, 150));
        toast.show();
    }

    public static void openUrl(String url) {
        // 使用静态 mContext 启动
        if (mContext == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyToClipboard(String text) {
        if (mContext == null) {
            return;
        }
        try {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return;
            }
            ClipData clipData = ClipData.newPlainText("晨光参数", text);
            clipboard.setPrimaryClip(clipData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    // 获取屏幕真实分辨率
    private String getScreenRealSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        return "屏幕真实宽度: " + width + "px\n屏幕真实高度: " + height + "px";
    }

    // 获取游戏宽度（窗口 decorView）
    private String getGameViewSize() {
        View decorView = getWindow().getDecorView();
        int width = decorView.getWidth();
        return "游戏视图宽度: " + width + "px";
    }

    // 保存尺寸信息到应用私有目录（存本地文件，不弹窗）
    private void saveSizeToPrivateDir(String data) {
        // 私有目录：files/size_config.txt（仅本应用可访问）
        FileOutputStream fos = null;
        try {
            // Context.MODE_PRIVATE：覆盖写入，已有文件则替换
            fos = openFileOutput("size_config.txt", Context.MODE_PRIVATE);
            fos.write(data.getBytes("UTF-8")); // 支持中文
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭流，释放资源
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadGameSelectionFromPrivateDir() {
        FileInputStream fis = null;
        try {
            fis = openFileInput("游戏选择.txt");
            int len = fis.available();
            byte[] buffer = new byte[len];
            fis.read(buffer);
            String savedGameName = new String(buffer, "UTF-8").trim();
            for (int i = 0; i < GAME_INFOS.length; i++) {
                if (GAME_INFOS[i].name.equals(savedGameName)) {
                    currentGameIndex = i;
                    currentGameInfo = GAME_INFOS[i];
                    return;
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        currentGameIndex = 0;
        currentGameInfo = GAME_INFOS[0];
    }

    private void saveGameSelectionToPrivateDir(String gameName) {
        FileOutputStream fos = null;
        try {
            fos = openFileOutput("游戏选择.txt", Context.MODE_PRIVATE);
            fos.write(gameName.getBytes("UTF-8"));
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    public void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (!writePermission || !readPermission) {
                requestPermissions(
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        102
                );
            }
        }
    }


    // ============================================================
    //  内部类
    // ============================================================

    // ---------- 游戏数据结构 ----------
    public static class GameInfo {
        public String name;
        public String libName;
        public String packageName;

        public GameInfo(String name, String libName, String packageName) {
            this.name = name;
            this.libName = libName;
            this.packageName = packageName;
        }
    }

    // ---------- 初始化 ----------

    /** 初始化环境后绑定开始按钮。 */
    class InitTask implements Runnable {
        @Override
        public void run() {
            initMainProcess();
            bindStartButton();
        }
    }

    // ---------- TabBar ----------

    class TabSelectListener implements GlassTabBar.OnTabSelectedListener {
        @Override
        public void onTabSelected(int pos) {
            switchPage(pos);
        }
    }

    // ---------- 卡密输入 ----------

    class CardKeyWatcher implements TextWatcher {
        @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
        @Override public void onTextChanged(CharSequence s, int a, int b, int c) { }
        @Override public void afterTextChanged(Editable s) {
            refreshClearButton(s != null && s.length() > 0);
        }
    }

    class ClearKeyClickListener implements View.OnClickListener {
        @Override public void onClick(View v) { etCardKey.setText(""); }
    }

    // ---------- 我的页：自启 / 主页 / 快捷 / 色盘 / 重启 ----------

    class AutoStartListener implements GlassSwitch.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(GlassSwitch sw, boolean checked) {
            writeAutoStartState(checked);
            syncAutoStartUI(checked);
            showToast(MainActivity.this, "自动启动游戏已" + (checked ? "开启" : "关闭"));
        }
    }

    class HomeChipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            if (tabBar != null && currentPage != 0) {
                tabBar.select(0, true);
                switchPage(0);
            }
        }
    }

    /** 快捷网格按钮：触感反馈、收起键盘后执行动作。 */
    class ActionClickListener implements View.OnClickListener {
        private final Runnable action;
        ActionClickListener(Runnable action) { this.action = action; }
        @Override
        public void onClick(View v) {
            LiquidUI.hapticTap(v);
            hideKeyboard();
            action.run();
        }
    }

    /** 快捷网格按钮按压缩放（按下缩小、抬起回弹）。 */
    class PressScaleTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(110).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(340)
                            .setInterpolator(new SpringInterpolator()).start();
                    break;
            }
            return false;
        }
    }

    class OverlayPermissionTask implements Runnable {
        @Override
        public void run() {
            if (!Settings.canDrawOverlays(MainActivity.this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 4444);
                showToast(MainActivity.this, "请授予悬浮窗权限");
            } else {
                showToast(MainActivity.this, "悬浮窗权限已授予");
            }
        }
    }

    class ClearCacheTask implements Runnable {
        @Override
        public void run() {
            try {
                File f = new File("/sdcard/.km");
                if (f.exists()) f.delete();
            } catch (Throwable ignore) { }
            if (etCardKey != null) etCardKey.setText("");
            showToast(MainActivity.this, "缓存已清除");
        }
    }

    class JoinGroupTask implements Runnable {
        @Override
        public void run() {
            joinQQGroup("123456789");
        }
    }

    class AboutTask implements Runnable {
        @Override
        public void run() {
            String vn = "";
            try {
                vn = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Throwable ignore) { }
            showToast(MainActivity.this, "晨光 · Liquid Glass\n版本 " + vn);
        }
    }

    class RestartTask implements Runnable {
        @Override
        public void run() {
            showToast(MainActivity.this, "正在重启…");
            gameSwitchHandler.removeCallbacks(restartRunnable);
            gameSwitchHandler.postDelayed(restartRunnable, 260);
        }
    }

    class RestartActivityTask implements Runnable {
        @Override
        public void run() {
            Intent intent = getIntent();
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    class ExitTask implements Runnable {
        @Override
        public void run() {
            finish();
            System.exit(0);
        }
    }

    class AccentClickListener implements View.OnClickListener {
        private final int color;
        private final View[] dots;
        AccentClickListener(int color, View[] dots) {
            this.color = color;
            this.dots = dots;
        }
        @Override
        public void onClick(View v) {
            LiquidUI.hapticTap(v);
            SPUtils.setParam(getApplicationContext(), "glass_accent", color);
            refreshPaletteSelection(dots, color);
            showRestartDialog();
        }
    }

    class RestartConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface d, int w) {
            gameSwitchHandler.removeCallbacks(restartRunnable);
            gameSwitchHandler.postDelayed(restartRunnable, 200);
        }
    }

    // ---------- 页面切换 ----------

    class PageSwitchEndTask implements Runnable {
        private final ScrollView out;
        private final ScrollView in;
        private final int page;
        PageSwitchEndTask(ScrollView out, ScrollView in, int page) {
            this.out = out;
            this.in = in;
            this.page = page;
        }
        @Override
        public void run() {
            out.setVisibility(View.GONE);
            in.setVisibility(View.VISIBLE);
            in.setAlpha(0f);
            in.setTranslationY(dp2px(MainActivity.this, page == 1 ? 20 : -20));
            in.animate().alpha(1f).translationY(0f)
                    .setDuration(460)
                    .setInterpolator(new SpringInterpolator()).start();
        }
    }

    // ---------- 公告 / 更新 / 校验 / 解绑线程 ----------

    class AnnouncementTask implements Runnable {
        @Override
        public void run() {
            try {
                String url = baseUrl + "fd85cf526e3d5dfcb201edc7ab72878e";
                String params = toHex(rc4Encrypt(base64Encode(toHex(toHex(rc4Encrypt(
                        toHex(toHex(toHex(toHex(toHex(rc4Encrypt("id=325M3f5n33z", "ecdaa3d6e19c8d07d8b2a9cc817ba32")))))),
                        "l46c481e88bf4ffc00c30dad86089be")))), "q8d2d2ceee58f8a73045cb2fdd4df2a"));
                String response = httpPost(url, params);

                JSONObject jsonObject = new JSONObject(rc4DecryptToString(hexToBytes(response),"laff88e73df42d0b9c3"));
                if(jsonObject.getInt("code") == 30919) {
                    String data = jsonObject.getJSONObject("msg").getString("app_gg");
                    Looper.prepare();
                    new AlertDialog.Builder(mContext)
                            .setTitle("公告").setMessage(data)
                            .setPositiveButton("朕已阅", null)
                            .show();
                    Looper.loop();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    class UpdateCheckTask implements Runnable {
        @Override
        public void run() {
            try {
                String url = baseUrl + "fd85cf526e3d5dfcb201edc7ab72878e";
                String params = toHex(rc4Encrypt(base64Encode(toHex(toHex(rc4Encrypt(
                        toHex(toHex(toHex(toHex(toHex(rc4Encrypt("id=4ngJSSgg2zG", "ecdaa3d6e19c8d07d8b2a9cc817ba32")))))),
                        "l46c481e88bf4ffc00c30dad86089be")))), "q8d2d2ceee58f8a73045cb2fdd4df2a"));
                String response = httpPost(url,params);

                JSONObject jsonObject = new JSONObject(rc4DecryptToString(hexToBytes(response),"laff88e73df42d0b9c3"));

                if(jsonObject.getInt("code") == 72386) {

                    // 获取当前app版本号
                    PackageManager manager = getPackageManager();
                    String packageName = getPackageName();
                    String currentVersionName = "";

                    try {
                        currentVersionName = manager.getPackageInfo(packageName, 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    // 获取服务器版本号
                    String serverVersionName = jsonObject.getJSONObject("msg").getString("version");

                    // 比较版本，如果不同则显示弹窗
                    if (!serverVersionName.equals(currentVersionName)) {
                        String updateUrl = jsonObject.getJSONObject("msg").getString("updateurl");
                        String updateInfo = jsonObject.getJSONObject("msg").getString("updateshow");
                        String forceFlag = jsonObject.getJSONObject("msg").optString("force", "0");
                        boolean forceUpdate = "1".equals(forceFlag) || "true".equalsIgnoreCase(forceFlag);
                        Looper.prepare();
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext)
                                .setTitle("有新版本")
                                .setMessage("当前版本:" + currentVersionName + "\n最新版本:" +serverVersionName + "\n" +"更新内容:\n" + updateInfo)
                                .setPositiveButton("更新", new UpdateDownloadListener(updateUrl));
                        if (forceUpdate) {
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setNegativeButton("退出", new ExitOnCancelListener());
                        } else {
                            dialogBuilder.setCancelable(true);
                            dialogBuilder.setNegativeButton("暂不更新", null);
                        }
                        dialogBuilder.show();

                        Looper.loop();
                    }



                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /** 「更新」按钮：打开下载链接。 */
        class UpdateDownloadListener implements DialogInterface.OnClickListener {
            private final String updateUrl;
            UpdateDownloadListener(String url) { this.updateUrl = url; }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                startActivity(intent);
            }
        }

        /** 强制更新的「退出」按钮：关闭 Activity 并退出进程。 */
        class ExitOnCancelListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                System.exit(0);
            }
        }
    }

    /** 卡密校验线程。 */
    class CardVerifyTask implements Runnable {
        private final String cardKey;
        private final String markCode;
        CardVerifyTask(String k, String m) { this.cardKey = k; this.markCode = m; }
        @Override
        public void run() {
            try {
                Looper.prepare();
                long cs = System.currentTimeMillis() / 1000;
                long hs = (long) MainActivity.randomInt(10000, 999999);
                String verify = md5Hex("kami=" + cardKey + "&markcode=" + markCode + "&t=" + cs + "&hb270e46036621ced34aff15f708a63f");
                String url = baseUrl + "fd85cf526e3d5dfcb201edc7ab72878e";
                String params = toHex(rc4Encrypt(base64Encode(toHex(toHex(rc4Encrypt(
                        toHex(toHex(toHex(toHex(toHex(rc4Encrypt("id=" + "c0NA29V2hc5&kami=" + cardKey +
                                "&markcode=" + markCode +
                                "&t=" + cs +
                                "&sign=" + verify +
                                "&value=" + hs +
                                "", "ecdaa3d6e19c8d07d8b2a9cc817ba32")))))),
                        "l46c481e88bf4ffc00c30dad86089be")))), "q8d2d2ceee58f8a73045cb2fdd4df2a"));
                String response = httpPost(url, params);

                // 十六进制转字节
                byte[] decodedBytes = hexToBytes(response);

                // RC4 解密 → Base64 解码 → 自定义字符集 Base64 解码 → Base64 解码 → RC4 解密
                String rc4_1 = rc4DecryptToString(decodedBytes, "saa98a7a5510361eb36a6a5c8f542f8356b");
                String sanyilan = base64DecodeToString(rc4_1);
                String codename = customBase64DecodeToString(sanyilan,"6aZmiF9CIkt1cTDJsdULjzu+03wNyOqXE/BfHb8rWx2hV5AlQGgSKP7epMRYvno4");
                String result = rc4DecryptToString(hexToBytes(base64DecodeToString(codename)),"v7166ebebed2c59e0d7c1fb2d9497bc");

                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("pe5fb1c50d57781db542d9056ba3ec556");

                if (code == 60386 && jsonObject.getJSONObject("abe4b71242005613e35050caabe61bdfc").getString("wb12983f451cc94f0e11316a2dd00ddbd").equals("a993a6191874c4af59fa4adc179a8536")) {
                    // 服务器时间与本机时间相差不超过 30 秒
                    if (jsonObject.getLong("bcbca2a5be3addc40003aed6c249f948e") - cs <= 30 && jsonObject.getLong("bcbca2a5be3addc40003aed6c249f948e") - cs >= -30) {
                        String hs2 = sha256Hex(md5Hex(sha1Hex("" + "" + verify + "hb270e46036621ced34aff15f708a63f" + "" + cs + ""))); if (!jsonObject.getJSONObject("abe4b71242005613e35050caabe61bdfc").getString("t6c4fecff01c979bf3f").equals(hs2)){Toast.makeText(mContext, "校验失败", Toast.LENGTH_SHORT).show(); return;}
                        String hs3 = sha256Hex(md5Hex(sha256Hex("" + "" + hs + "" + hs + "" + "" + jsonObject.getLong("bcbca2a5be3addc40003aed6c249f948e") + "" + jsonObject.getLong("bcbca2a5be3addc40003aed6c249f948e") + "")));if (!jsonObject.getJSONObject("abe4b71242005613e35050caabe61bdfc").getString("b227d74d2").equals(hs3)){Toast.makeText(mContext, "校验失败", Toast.LENGTH_SHORT).show(); return;}
                        String hs4 = sha1Hex(md5Hex(sha1Hex("" + "" + cs + "" + verify + "" + jsonObject.getInt("pe5fb1c50d57781db542d9056ba3ec556") + "" + jsonObject.getJSONObject("abe4b71242005613e35050caabe61bdfc").getString("j224bb88d3479894da8b972addad8d3d1") + ""))); if
 (!jsonObject.getJSONObject("abe4b71242005613e35050caabe61bdfc").getString("k9e9d0efb818a").equals(hs4)){Toast.makeText(mContext, "校验失败", Toast.LENGTH_SHORT).show(); return;}
                        String hs5 = sha1Hex(sha256Hex("" + "" + hs + "" + hs + "" + "" + verify + "" + "")); if (!jsonObject.getJSONObject("abe4b71242005613e35050caabe61bdfc").getString("h33f655eeb4142a1b4d").equals(hs5)){Toast.makeText(mContext, "校验失败", Toast.LENGTH_SHORT).show(); return;}
                        if(jsonObject.getJSONObject("abe4b71242005613e35050caabe61bdfc").getString("j25788ba763792ea8bd9e5afa08c1cda4").equals("single"))
                            Toast.makeText(mContext, "登录成功" + "\n" + "剩余登录次数:" + jsonObject.getJSONObject("abe4b71242005613e35050caabe61bdfc").getString("x973572c6304df98890e793e48e1ab397"), Toast.LENGTH_SHORT).show();
                        else {
                            GregorianCalendar _cal = new GregorianCalendar();
                            _cal.setTimeInMillis((jsonObject.getJSONObject("abe4b71242005613e35050caabe61bdfc").getLong("z66aeb40e5c2744ccd6bfa62a1e1ac4ba")) * 1000);
                            SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Toast.makeText(mContext, "登录成功" + "\n" + "到期时间:" + dateFm.format(_cal.getTime()), Toast.LENGTH_LONG).show();
                            写入文件("/sdcard/.km",cardKey);
                        }

                        // 验证成功：回填卡密并启动辅助
                        runOnUiThread(new VerifySuccessTask(cardKey));


                    } else {
                        Toast.makeText(mContext, "设备时间不准", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String msg = jsonObject.getString("abe4b71242005613e35050caabe61bdfc");
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
                Looper.loop();
            } catch (Exception e) {
                if (Looper.myLooper() == null) Looper.prepare();
                new AlertDialog.Builder(mContext)
                        .setTitle("程序错误")
                        .setMessage(e.toString())
                        .setPositiveButton("朕已阅", null)
                        .show();
                Looper.loop();
            }
        }

        /** 校验成功后收尾：回填卡密 + 启动辅助。 */
        class VerifySuccessTask implements Runnable {
            private final String cardKey;
            VerifySuccessTask(String k) { this.cardKey = k; }
            @Override
            public void run() {
                etCardKey.setText(cardKey);
                startAssist();
            }
        }
    }

    /** 卡密解绑线程。 */
    class UnbindTask implements Runnable {
        private final String cardKey;
        private final String markCode;
        UnbindTask(String k, String m) { this.cardKey = k; this.markCode = m; }
        @Override
        public void run() {
            try {
                Looper.prepare();

                long cs = System.currentTimeMillis() / 1000;
                long hs = (long) MainActivity.randomInt(10000, 999999);
                String verify = md5Hex("kami=" + cardKey + "&markcode=" + markCode + "&t=" + cs + "&hb270e46036621ced34aff15f708a63f");
                String url = baseUrl + "fd85cf526e3d5dfcb201edc7ab72878e";
                String params = toHex(rc4Encrypt(base64Encode(toHex(toHex(rc4Encrypt(
                        toHex(toHex(toHex(toHex(toHex(rc4Encrypt("id=" + "B1DPpl5PLfP&kami=" + cardKey +
                                "&markcode=" + markCode +
                                "&t=" + cs +
                                "&sign=" + verify +
                                "&value=" + hs +
                                "", "ecdaa3d6e19c8d07d8b2a9cc817ba32")))))),
                        "l46c481e88bf4ffc00c30dad86089be")))), "q8d2d2ceee58f8a73045cb2fdd4df2a"));
                String response = httpPost(url, params);

                // 十六进制转字节后 RC4 解密
                String result = rc4DecryptToString(hexToBytes(response), "laff88e73df42d0b9c3");

                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");

                if (code == 60454) {
                    String msg = jsonObject.getJSONObject("msg").getString("num");
                    Toast.makeText(mContext, "解绑成功，剩余解绑次数" + ":" + msg, Toast.LENGTH_SHORT).show();
                } else {
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
                Looper.loop();
            } catch (Exception e) {
                Looper.prepare();
                new AlertDialog.Builder(mContext)
                        .setTitle("程序错误")
                        .setMessage(e.toString())
                        .setPositiveButton("朕已阅", null)
                        .show();
                Looper.loop();
            }
        }
    }

    // ---------- 登录主按钮 ----------

    class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 隐藏软键盘
            hideKeyboard();

            // 获取输入框内容
            String theKaMiText = etCardKey.getText().toString().trim();

            if (theKaMiText.isEmpty()) {
                theKaMiText = 读取文件("/sdcard/.km");
                if (theKaMiText == null || theKaMiText.isEmpty()) {
                    Toast.makeText(mContext, "请输入卡密", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    etCardKey.setText(theKaMiText);
                }
            }

            // 提示正在验证
            Toast.makeText(mContext, "正在验证卡密，请稍候...", Toast.LENGTH_SHORT).show();

            // 获取设备Android ID
            String string = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
            String mk = string;

            // 调用验证方法
            verifyCardKey(theKaMiText, mk);
        }
    }

    // ---------- 启动游戏 ----------

    /** 启动游戏核心流程线程。 */
    class GameLaunchTask implements Runnable {
        @Override
        public void run() {
            FileInputStream fis = null;
            boolean isGameEnabled = false;
            try {
                fis = openFileInput("游戏开关状态.txt");
                int len = fis.available();
                byte[] buffer = new byte[len];
                fis.read(buffer);
                String state = new String(buffer, "UTF-8").trim();
                isGameEnabled = "开启".equals(state);
            } catch (Exception e) {
                isGameEnabled = false;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 只初始化一次窗口服务
            if (isInitWin.compareAndSet(false, true)) {
                // 传入pid和uuid
                int pid = android.os.Process.myPid();
                String uuid = Util.getAndroidIDEx();
                SuperJNI.setPid(pid);
                SuperJNI.setUUid(uuid);

                // 存储尺寸数据到本地，不弹窗
                String sizeText = getScreenRealSize() + "\n" + getGameViewSize();
                saveSizeToPrivateDir(sizeText);
            }

            if (isGameEnabled) {
                try {
                    String packageName = currentGameInfo.packageName;
                    PackageManager packageManager = getPackageManager();
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        runOnUiThread(new LaunchGameTask(launchIntent));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.postDelayed(new DelayedFloatWindowTask(), 2000);
            } else {
                runOnUiThread(new FloatWindowTask());
            }
        }

        class LaunchGameTask implements Runnable {
            private final Intent launch;
            LaunchGameTask(Intent i) { this.launch = i; }
            @Override
            public void run() {
                startActivity(launch);
            }
        }

        class DelayedFloatWindowTask implements Runnable {
            @Override
            public void run() {
                StartGame.showFloatWindow(MainActivity.this);
            }
        }

        class FloatWindowTask implements Runnable {
            @Override
            public void run() {
                StartGame.showFloatWindow(MainActivity.this);
            }
        }
    }
}
