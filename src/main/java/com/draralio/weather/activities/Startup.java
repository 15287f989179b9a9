/*
 * Runs at app start. After the views bind, it records device details into CommonConfig, then on a
 * worker thread fetches the navigator, lottery, car-ban, show-news and joke feeds and saves the
 * non-empty answers in VarStore. It parses jokes, links and lotteries into CommonConfig and seeds
 * first-run card subscriptions. It then asks DataMgr for news categories and calendar data, starts
 * NotificationService and finally opens Main. Links and lotteries are parsed from the stored
 * values rather than the fresh answers, so a failed fetch falls back to the last saved copy.
 */
package com.draralio.weather.activities;

import android.content.Intent;
import android.provider.Settings;
import android.os.Build;
import android.widget.TextView;

import com.draralio.weather.Env;
import com.draralio.weather.R;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.net.HttpUtil;
import com.draralio.weather.services.NotificationService;
import com.draralio.weather.utils.AndroidAnnotationsUtil;
import com.draralio.weather.utils.AndroidUtil;
import com.draralio.weather.utils.APICompatUtil;
import com.draralio.weather.utils.CommonConfig;
import com.draralio.weather.utils.GraphicLink;
import com.draralio.weather.utils.InfoStream;
import com.draralio.weather.utils.Joke;
import com.draralio.weather.utils.Lottery;
import com.draralio.weather.utils.VarStore;
import com.draralio.weather.utils.WebLinkClass;
import com.priririx.ad.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页: shows the version, fetches the start data in the background, then opens the main screen.
 */
@EActivity(R.layout.startup)
public class Startup extends BaseActivity {

	/** 新闻卡片的分类id: the cards CardSubscription knows, less jokes, links, lottery, shopping and tail rules. */
	public static String[] allNewsCardIdList = { "4", "5", "7", "8", "9", "13", "405", "660", "969", "1068", "10398", "10501", "10530", "11195" };

	/** 首次启动订阅的卡片 */
	private static final String[] FirstSubscribeCardId = { "4", "660", "12161", "12162", "12163", "12164", "12165" };

	@ViewById(R.id.start_version)
	TextView version;

	@AfterViews
	protected void afterViews() {
		AndroidUtil.instance.init(this);
		APICompatUtil.setContext(getApplicationContext());
		version.setText("V" + Env.editionId);
		fillDeviceInfo();
		loadStartData();
	}

	private void fillDeviceInfo() {
		CommonConfig.version = Env.editionId;
		CommonConfig.imei = CommonUtil.getIMEI(this);
		CommonConfig.imsi = CommonUtil.getIMSI(this);
		CommonConfig.mac = CommonUtil.getMacAddress(this);
		CommonConfig.mobilenum = CommonUtil.getPhoneNumber(this);
		// Network is stored as the text 1 when CommonUtil reports a connection, else as 0.
		CommonConfig.network = CommonUtil.checkNetState(this) ? "1" : "0";
		CommonConfig.device = CommonUtil.getModel();
		// Settings here is android.provider.Settings: the single-type import shadows this
		// package's Settings activity throughout this file.
		CommonConfig.androidid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		CommonConfig.serialNo = Build.SERIAL;
	}

	/**
	 * Each answer is kept only when the server gave one, so with no server the stored values stay.
	 */
	@Background
	protected void loadStartData() {
		// The keys written here are read back below for links and lotteries; CarBanInfo and
		// ShowNews are only stored.
		store("NavigatorLastInfo", HttpUtil.openHttpConnection(HttpUtil.navigatorurl));
		store("LotteryLastInfo", HttpUtil.openHttpConnection(HttpUtil.lotteryurl));
		store("CarBanInfo", HttpUtil.openHttpConnection(HttpUtil.tailRestrictionsUrl));
		store("ShowNews", HttpUtil.openHttpConnection(HttpUtil.shownewsurl));
		// Jokes are parsed from the fresh answer and never stored, so when the fetch fails
		// CommonConfig.joke keeps whatever it held.
		readJokes(HttpUtil.openHttpConnection(HttpUtil.jokeurl));
		// Reading back with an empty default means a missing value fails to parse and leaves the
		// CommonConfig lists unchanged.
		readLinks(VarStore.getInstance().getString("NavigatorLastInfo", ""));
		readLotteries(VarStore.getInstance().getString("LotteryLastInfo", ""));
		seedCardOrder();
		DataMgr.instance.loadNewsCatData(this, DataMgr.Module_Categories);
		DataMgr.instance.loadCalendarData(this);
		startService(new Intent(this, NotificationService.class));
		// Last step: Main opens only after every load above has returned, and openMain itself runs
		// on the UI thread.
		openMain();
	}

	@UiThread
	protected void openMain() {
		Intent it = new Intent();
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(Main.class));
		startActivity(it);
		finish();
	}

	private static void store(final String key, final String value) {
		if (value == null || value.length() == 0) {
			return;
		}
		VarStore.getInstance().edit(new VarStore.VarEdit() {
			@Override
			public void edit(VarStore vs) {
				vs.setString(key, value);
			}
		});
	}

	/** On the first run only: the first cards subscribed, the rest not, and their news categories. */
	private static void seedCardOrder() {
		VarStore vs = VarStore.getInstance();
		// A non-null HasSubscribeCardId means subscriptions were already saved, so nothing is
		// overwritten.
		if (vs.getStringArray("HasSubscribeCardId") != null) {
			return;
		}
		final List<String> notSubed = new ArrayList<String>(Arrays.asList(allNewsCardIdList));
		final List<String> news = new ArrayList<String>();
		for (String id : FirstSubscribeCardId) {
			// Each first-run id found in the news list moves from not-subscribed to news
			// categories; ids outside it, 12161 to 12165, are subscribed as cards but get no news
			// category. With the lists above, 4 and 660 move, leaving twelve not subscribed.
			if (notSubed.remove(id)) {
				news.add(id);
			}
		}
		vs.edit(new VarStore.VarEdit() {
			@Override
			public void edit(VarStore vs) {
				vs.setStringArray("HasSubscribeCardId", FirstSubscribeCardId);
				vs.setStringArray("NotSubscribeCardId", notSubed.toArray(new String[notSubed.size()]));
				vs.setStringArray("SubscribeNewsCatagories", news.toArray(new String[news.size()]));
			}
		});
	}

	private static JSONObject parse(String s) {
		try {
			// org.json throws JSONException for empty or non-object text, so an empty stored value
			// yields null here.
			return new JSONObject(s);
		} catch (JSONException e) {
			return null;
		}
	}

	private static void readJokes(String s) {
		JSONObject json = parse(s);
		// A missing or malformed answer, or one without a joke array, leaves the previous jokes in
		// place.
		JSONArray ary = json == null ? null : json.optJSONArray("joke");
		if (ary == null) {
			return;
		}
		List<Joke> jokes = new ArrayList<Joke>();
		for (int i = 0; i < ary.length(); i++) {
			JSONObject o = ary.optJSONObject(i);
			Joke joke = new Joke();
			joke.setJokeid(o.optString("jokeid"));
			joke.setTitle(o.optString("title"));
			joke.setContent(o.optString("content"));
			joke.setJokeurl(o.optString("jokeurl"));
			jokes.add(joke);
		}
		// The whole list is replaced, not merged; morelink falls back to optString's default when
		// absent.
		CommonConfig.joke = jokes;
		CommonConfig.jokeUrl = json.optString("morelink");
	}

	private static void readLinks(String s) {
		JSONObject json = parse(s);
		if (json == null) {
			return;
		}
		// Each of the three arrays replaces its CommonConfig list only when present, so a partial
		// answer updates only the sections it carries.
		JSONArray ary = json.optJSONArray("graphic_link");
		if (ary != null) {
			List<GraphicLink> list = new ArrayList<GraphicLink>();
			for (int i = 0; i < ary.length(); i++) {
				JSONObject o = ary.optJSONObject(i);
				GraphicLink gl = new GraphicLink();
				gl.setId(o.optString("id"));
				gl.setType(o.optString("type"));
				gl.setImgurl(o.optString("imgurl"));
				gl.setLinkurl(o.optString("linkurl"));
				gl.setContent(o.optString("content"));
				gl.setFilename(o.optString("filename"));
				gl.setPackagename(o.optString("packagename"));
				list.add(gl);
			}
			CommonConfig.graphiclink = list;
		}
		ary = json.optJSONArray("web_link");
		if (ary != null) {
			List<WebLinkClass> list = new ArrayList<WebLinkClass>();
			for (int i = 0; i < ary.length(); i++) {
				JSONObject o = ary.optJSONObject(i);
				WebLinkClass wl = new WebLinkClass();
				wl.setTitle(o.optString("title"));
				wl.setLinkurl(o.optString("linkurl"));
				list.add(wl);
			}
			CommonConfig.weblink = list;
		}
		ary = json.optJSONArray("info_stream");
		if (ary != null) {
			List<InfoStream> list = new ArrayList<InfoStream>();
			for (int i = 0; i < ary.length(); i++) {
				JSONObject o = ary.optJSONObject(i);
				InfoStream is = new InfoStream();
				is.setTitle(o.optString("title"));
				is.setLinkurl(o.optString("linkurl"));
				list.add(is);
			}
			CommonConfig.infostream = list;
		}
	}

	private static void readLotteries(String s) {
		JSONObject json = parse(s);
		if (json == null) {
			return;
		}
		// Unlike links, all three draw lists are replaced whenever the answer parses, because
		// draws returns an empty list for a missing game.
		CommonConfig.lotteryUrl = json.optString("morelink");
		CommonConfig.lottery3d = draws(json, "fc3d");
		CommonConfig.lotteryssq = draws(json, "ssq");
		CommonConfig.lotterydlt = draws(json, "dlt");
	}

	private static List<Lottery> draws(JSONObject json, String name) {
		List<Lottery> list = new ArrayList<Lottery>();
		JSONObject lottery = json.optJSONObject(name);
		JSONArray win = lottery == null ? null : lottery.optJSONArray("win");
		// The null check in the loop condition covers both a missing game object and a game
		// without a win array.
		for (int i = 0; win != null && i < win.length(); i++) {
			JSONObject o = win.optJSONObject(i);
			Lottery l = new Lottery();
			l.setExpect(o.optString("expect"));
			l.setOpencode(o.optString("opencode"));
			l.setOpentime(o.optString("opentime"));
			list.add(l);
		}
		return list;
	}
}
