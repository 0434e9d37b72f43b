package com.google.android.gms.internal;

/**
 * The game's resource ids under short names, and the marker state: a is the marker column, b its
 * direction and c its image.
 */
public class ic {
    public static int a, b, c;

    public static final int d = com.rensario.android.candylib.R.drawable.sprites;
    public static final int e = com.rensario.android.candylib.R.drawable.effect_drag;
    public static final int f = com.rensario.android.candylib.R.drawable.prizes;
    public static final int g = com.rensario.android.candylib.R.drawable.prizes_alt;
    public static final int j = com.rensario.android.candylib.R.drawable.effect_press;
    public static final int k = com.rensario.android.candylib.R.drawable.effect_1;
    public static final int l = com.rensario.android.candylib.R.drawable.dialog_icon;
    public static final int m = com.rensario.android.candylib.R.drawable.effect_swipe_left;
    public static final int n = com.rensario.android.candylib.R.drawable.effect_tap;
    public static final int p = com.rensario.android.candylib.R.drawable.effect_swipe_right;
    public static final int q = com.rensario.android.candylib.R.drawable.effect_7;
    public static final int r = com.rensario.android.candylib.R.drawable.effect_8;
    public static final int s = com.rensario.android.candylib.R.drawable.effect_0;

    public static final int t = com.rensario.android.candylib.R.id.share_line;
    public static final int u = com.rensario.android.candylib.R.id.share_whatsapp;
    public static final int v = com.rensario.android.candylib.R.id.share_viber;
    public static final int w = com.rensario.android.candylib.R.id.share_wechat;
    public static final int x = com.rensario.android.candylib.R.id.share_any;
    public static final int y = com.rensario.android.candylib.R.id.share_kik;
    public static final int z = com.rensario.android.candylib.R.id.share_nemo;
    public static final int A = com.rensario.android.candylib.R.id.share_twitter;
    public static final int B = com.rensario.android.candylib.R.id.close;
    public static final int C = com.rensario.android.candylib.R.id.message_text;

    public static final int D = com.rensario.android.candylib.R.layout.message;
    public static final int E = com.rensario.android.candylib.R.layout.help;
    public static final int F = com.rensario.android.candylib.R.layout.divider;

    public static final int G = com.rensario.android.candylib.R.raw.sound_0;
    public static final int H = com.rensario.android.candylib.R.raw.sound_1;
    public static final int I = com.rensario.android.candylib.R.raw.sound_2;
    public static final int J = com.rensario.android.candylib.R.raw.sound_3;
    public static final int K = com.rensario.android.candylib.R.raw.sound_4;

    public static final int L = com.rensario.android.candylib.R.string.hint;
    public static final int M = com.rensario.android.candylib.R.string.loading;
    public static final int N = com.rensario.android.candylib.R.string.no_medals_1;
    public static final int O = com.rensario.android.candylib.R.string.no_medals_2;
    public static final int P = com.rensario.android.candylib.R.string.message_1;
    public static final int Q = com.rensario.android.candylib.R.string.message_2a;
    public static final int R = com.rensario.android.candylib.R.string.message_2b;
    public static final int S = com.rensario.android.candylib.R.string.app_name;
    public static final int T = com.rensario.android.candylib.R.string.settings;
    public static final int U = com.rensario.android.candylib.R.string.live_label;
    public static final int V = com.rensario.android.candylib.R.string.help;
    public static final int W = com.rensario.android.candylib.R.string.score_button;
    public static final int X = com.rensario.android.candylib.R.string.share;
    public static final int Y = com.rensario.android.candylib.R.string.more;
    public static final int Z = com.rensario.android.candylib.R.string.quit;
    public static final int aa = com.rensario.android.candylib.R.string.review;
    public static final int ab = com.rensario.android.candylib.R.string.app_line;
    public static final int ac = com.rensario.android.candylib.R.string.app_whatsapp;
    public static final int ad = com.rensario.android.candylib.R.string.app_viber;
    public static final int ae = com.rensario.android.candylib.R.string.app_wechat;
    public static final int af = com.rensario.android.candylib.R.string.app_any;
    public static final int ag = com.rensario.android.candylib.R.string.app_kik;
    public static final int ah = com.rensario.android.candylib.R.string.app_nemo;
    public static final int ai = com.rensario.android.candylib.R.string.app_twitter;
    public static final int aj = com.rensario.android.candylib.R.string.not_installed;
    public static final int ak = com.rensario.android.candylib.R.string.score_title;
    public static final int al = com.rensario.android.candylib.R.string.name_prompt;
    public static final int am = com.rensario.android.candylib.R.string.close;
    public static final int an = com.rensario.android.candylib.R.string.score_label;
    public static final int ao = com.rensario.android.candylib.R.string.send;
    public static final int ap = com.rensario.android.candylib.R.string.sending;
    public static final int aq = com.rensario.android.candylib.R.string.resume;
    public static final int ar = com.rensario.android.candylib.R.string.exit_question;
    public static final int as = com.rensario.android.candylib.R.string.paused;
    public static final int au = com.rensario.android.candylib.R.string.store;

    public static final int av = com.rensario.android.candylib.R.xml.preferences;
}
