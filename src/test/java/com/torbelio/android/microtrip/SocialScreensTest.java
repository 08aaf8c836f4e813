/*
 * Drives the social screens against the test server: album search, login, registration, Weibo web
 * login, notices, comments, replies, deletion and another user's albums. Tests first create server
 * data directly (serverAlbum, comment). They often swap the saved access token, so notices and
 * comments come from a user other than the photo's owner. The screens are then driven by clicks
 * and key events, and lists are awaited by their data rows: adapter size minus header and footer
 * views. The mComments field holds the comment list opened by openComments, so a test can pause
 * and resume it after an editor closes and then check the list. The later tests cover refusals:
 * empty or short fields, a wrong password, an expired token, a server that is down and no network.
 */
package com.torbelio.android.microtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rentalor.view.Listview.XListView;
import com.torbelio.android.microtrip.activity.CommentEditActivity;
import com.torbelio.android.microtrip.activity.CommentListActivity;
import com.torbelio.android.microtrip.activity.CommentReplyActivity;
import com.torbelio.android.microtrip.activity.LoginActivity;
import com.torbelio.android.microtrip.activity.MainTabActivity;
import com.torbelio.android.microtrip.activity.MyNoticeActivity;
import com.torbelio.android.microtrip.activity.RegistActivity;
import com.torbelio.android.microtrip.activity.TripAlbumSearchActivity;
import com.torbelio.android.microtrip.activity.TripAlbumsOtherUserActivity;
import com.torbelio.android.microtrip.activity.TripPhotoListActivity;
import com.torbelio.android.microtrip.activity.WebLoginActivity;
import com.torbelio.android.microtrip.bean.Comment;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.AccessTokenResponse;
import com.torbelio.android.microtrip.response.CommentTreatResponse;
import com.torbelio.android.microtrip.response.CommentsResponse;
import com.torbelio.android.microtrip.response.TripAlbumResponse;

import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Search, login and register, notices, comments and other users' albums,
 * through the app's screens against the server stand-in; then the error paths those screens check.
 */
public class SocialScreensTest extends AppTest {

	/**
	 * Set by openComments and replaced on each call; JUnit makes a new test instance per method,
	 * so it is never shared between tests.
	 */
	private ActivityController<CommentListActivity> mComments;

	/** Hot tab search button, keyword + Enter gives a page of 20, scrolling loads the next. */
	@Test
	public void searchAlbumsByKeywordPagesOnScroll() throws Exception {
		loginNewUser();
		// A nanoTime keyword matches only this test's albums.
		String key = "kw" + System.nanoTime();
		// i runs 0 to 20, giving 21 albums: one full page of 20 and one more on the next.
		for (int i = 0; i <= 20; i++) {
			serverAlbum(key + " " + i);
		}
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.ibtnSearch).performClick();
		TripAlbumSearchActivity search = start(nextStarted(main));
		EditText et = (EditText) search.findViewById(R.id.etSearch);
		et.setText(key);
		// Enter released in the search field starts the search.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		XListView lv = (XListView) search.findViewById(R.id.lvSearchTrip);
		waitItems(lv, 20);
		scrollToEnd(lv);
		waitItems(lv, 21);
		item(lv, 0).findViewById(R.id.vClicker).performClick();
		Intent detail = nextStarted(search);
		assertEquals(TripPhotoListActivity.class.getName(), detail.getComponent().getClassName());
		// The first hit is the last album created ("20"), so results come newest first.
		assertEquals(key + " 20", ((TripAlbum) detail.getSerializableExtra("tripAlbum")).getTitle());
	}

	/** The Mine tab's login tip opens the login screen; the demo user logs in. */
	@Test
	public void loginFromMineTab() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.buttonMinePage).performClick();
		// Idling lets the Mine page finish switching before its login tip is clicked.
		idle();
		main.findViewById(R.id.btnLoginTip).performClick();
		final LoginActivity login = start(nextStarted(main));
		logIn(login, "traveler", "travel123");
		waitFinishing(login);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The demo user's uid.
		assertEquals("1000", MicroTripApplication.getLoginedUser().getUid());
	}

	/** Mine tab message button, notices in pages of 20, offline the saved list. */
	@Test
	public void noticesFromMineTabPageAndStayOffline() throws Exception {
		AccessTokenResponse owner = loginNewUser();
		// serverAlbum returns ids; element 1 is the photo that gets commented.
		String photo = serverAlbum("通知")[1];
		// A second user writes the comments, so they count as notices for the owner.
		loginNewUser();
		// 41 comments: two pages of 20 and a third with one.
		for (int i = 0; i <= 40; i++) {
			comment(photo, "-1", "n" + i);
		}
		// Restores the owner's token so the notice list is the owner's.
		SerializeDataHelper.getInstance().saveAccessTokenResponse(owner);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.buttonMinePage).performClick();
		main.findViewById(R.id.ibtnMsg).performClick();
		// Built through a controller so the screen can be destroyed before going offline.
		ActivityController<MyNoticeActivity> notices = Robolectric.buildActivity(MyNoticeActivity.class,
				nextStarted(main)).setup();
		XListView lv = (XListView) notices.get().findViewById(R.id.my_notice_listview);
		waitItems(lv, 20);
		scrollToEnd(lv);
		waitItems(lv, 40);
		// A tap on the footer loads the next page too.
		ListAdapter adapter = lv.getAdapter();
		((ViewGroup) adapter.getView(adapter.getCount() - 1, null, lv)).getChildAt(0).performClick();
		// The third page holds the single remaining notice.
		waitItems(lv, 41);
		// Destroyed first, so the offline screen below can only show the saved list.
		notices.pause().stop().destroy();
		networkOff();
		MyNoticeActivity offline = start(MyNoticeActivity.newInstance(main));
		lv = (XListView) offline.findViewById(R.id.my_notice_listview);
		// All 41 notices were saved, newest ("n40") at the top.
		assertEquals(41, items(lv));
		assertEquals("n40", text(item(lv, 0), R.id.my_notice_item_tv_content));
	}

	/** A comment notice opens that photo's comments. */
	@Test
	public void openCommentNotice() throws Exception {
		AccessTokenResponse owner = loginNewUser();
		String photo = serverAlbum("打开通知")[1];
		loginNewUser();
		comment(photo, "-1", "来看看");
		SerializeDataHelper.getInstance().saveAccessTokenResponse(owner);
		MyNoticeActivity act = start(MyNoticeActivity.newInstance(host()));
		XListView lv = (XListView) act.findViewById(R.id.my_notice_listview);
		waitItems(lv, 1);
		// Positions include header views, so getHeaderViewsCount() is the first data row.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent next = nextStarted(act);
		assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());
		// The notice opens that photo's comment list through the "photo_id" extra.
		assertEquals(photo, next.getStringExtra("photo_id"));
	}

	/** The owner's avatar in an album opens their albums: header counts and cards. */
	@Test
	public void ownerAvatarOpensTheirAlbums() throws Exception {
		AccessTokenResponse owner = loginNewUser();
		serverAlbum("别人的游记");
		// Clearing the token opens the album as a visitor rather than its owner.
		SerializeDataHelper.getInstance().clearAccessTokenResponse();
		// The owner's first album, fetched straight from the server by uid.
		TripAlbum album = call(HttpRequestFactory.getUserAlbumList(owner.getUser().getUid()),
				new TripAlbumResponse()).getTripAlbums().get(0);
		TripPhotoListActivity detail = start(TripPhotoListActivity.newInstance(host(), album, 1));
		detail.findViewById(R.id.ivUserHead).performClick();
		TripAlbumsOtherUserActivity other = start(nextStarted(detail));
		ListView lv = (ListView) other.findViewById(R.id.lvUserTripAlbum);
		waitItems(lv, 1);
		// Adapter position 0 is the header with the user's name and counts.
		View head = lv.getAdapter().getView(0, null, lv);
		assertEquals(owner.getUser().getUserName(), text(head, R.id.tvUserName));
		// The header text is the string resource filled with counts "1" and "1" for this owner's
		// single album.
		assertEquals(other.getString(R.string.user_trip_album_desc, "1", "1"), text(head, R.id.tvTripAlbumDesc));
		item(lv, 0).findViewById(R.id.vClicker).performClick();
		assertEquals("别人的游记", ((TripAlbum) nextStarted(other).getSerializableExtra("tripAlbum")).getTitle());
	}

	/** Comments come 20 at a time, newest first; scrolling loads the rest. */
	@Test
	public void commentsPageOnScroll() throws Exception {
		AccessTokenResponse owner = loginNewUser();
		String photo = serverAlbum("评论")[1];
		// 25 comments: a page of 20, then 5.
		for (int i = 0; i < 25; i++) {
			comment(photo, "-1", "c" + i);
		}
		XListView lv = openComments(photo, owner);
		waitItems(lv, 20);
		// Newest first, so the last one sent ("c24") heads the list.
		assertEquals("c24", text(item(lv, 0), R.id.comment_item_tv_content));
		scrollToEnd(lv);
		waitItems(lv, 25);
	}

	/** The add button opens the editor; back on the list the comment is sent and shown. */
	@Test
	public void writeComment() throws Exception {
		AccessTokenResponse owner = loginNewUser();
		String photo = serverAlbum("写评论")[1];
		XListView lv = openComments(photo, owner);
		// The empty view shows before the first comment is added.
		waitShown(mComments.get().findViewById(R.id.comment_list_null));
		mComments.get().findViewById(R.id.comment_tv_add_comment).performClick();
		send(start(nextStarted(mComments.get())), "好看");
		// Resuming the list after the editor closes is what brings the sent comment onto it.
		mComments.pause().resume();
		waitItems(lv, 1);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals("好看", serverComments(photo).get(0).getValue(Comment.TCommentElement.comment));
		// Refused by the server (the token has expired): told as failed, not as sent.
		owner.getToken().setAccess_token("expired");
		SerializeDataHelper.getInstance().saveAccessTokenResponse(owner);
		mComments.get().findViewById(R.id.comment_tv_add_comment).performClick();
		send(start(nextStarted(mComments.get())), "没发出去");
		mComments.pause().resume();
		waitToast("评论失败");
	}

	/** Adding a comment after a first load that failed: the sent comment is shown in place of the failed view. */
	@Test
	public void commentShownAfterAFailedFirstLoad() throws Exception {
		AccessTokenResponse owner = loginNewUser();
		String photo = serverAlbum("先失败")[1];
		// The server is made unreachable before the list opens, so its first load fails.
		serverDown();
		XListView lv = openComments(photo, owner);
		View failed = mComments.get().findViewById(R.id.comment_list_view_net_failed);
		waitShown(failed);
		// Pointing the microtrip.server property back at the server's URL lets the send that
		// follows reach it.
		System.setProperty("microtrip.server", sServer.url());
		mComments.get().findViewById(R.id.comment_tv_add_comment).performClick();
		send(start(nextStarted(mComments.get())), "再试一次");
		mComments.pause().resume();
		waitItems(lv, 1);
		assertEquals(View.VISIBLE, lv.getVisibility());
		// The failed view is hidden as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, failed.getVisibility());
	}

	/** Tapping a comment offers reply; the editor starts with "回复@name: "; sent with the author's uid. */
	@Test
	public void replyToComment() throws Exception {
		AccessTokenResponse owner = loginNewUser();
		String photo = serverAlbum("回复")[1];
		AccessTokenResponse guest = loginNewUser();
		comment(photo, "-1", "真美");
		// The guest wrote the comment; the owner's token is restored to reply.
		SerializeDataHelper.getInstance().saveAccessTokenResponse(owner);
		XListView lv = openComments(photo, owner);
		waitItems(lv, 1);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		CommentReplyActivity reply = start(nextStarted(mComments.get()));
		reply.findViewById(R.id.comment_reply_iv_reply).performClick();
		CommentEditActivity edit = start(nextStarted(reply));
		// The editor starts with the reply prefix built from the guest's name.
		String prefix = "回复@" + guest.getUser().getUserName() + ": ";
		assertEquals(prefix, text(edit.getWindow().getDecorView(), R.id.mEtCotent));
		send(edit, prefix + "谢谢");
		mComments.pause().resume();
		waitToast("发布成功");
		waitItems(lv, 2);
		Comment sent = serverComments(photo).get(0);
		assertEquals(prefix + "谢谢", sent.getValue(Comment.TCommentElement.comment));
		// The commentid field carries the uid of the author being replied to.
		assertEquals(guest.getUser().getUid(), sent.getValue(Comment.TCommentElement.commentid));
	}

	/** The photo owner deletes a comment from the overlay; the list and the server lose it. */
	@Test
	public void deleteComment() throws Exception {
		AccessTokenResponse owner = loginNewUser();
		String photo = serverAlbum("删评论")[1];
		comment(photo, "-1", "删掉我");
		XListView lv = openComments(photo, owner);
		waitItems(lv, 1);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		CommentReplyActivity reply = start(nextStarted(mComments.get()));
		// The delete icon on the reply overlay removes the comment at once.
		reply.findViewById(R.id.comment_reply_iv_del).performClick();
		mComments.pause().resume();
		waitToast("删除成功");
		// No data rows remain after the resumed list reloads.
		waitItems(lv, 0);
		assertTrue(serverComments(photo).isEmpty());
	}

	/** Weibo web login; the login page's JSON reaches the app as the page hands it over. */
	@Test
	public void weiboWebLogin() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.mBtnWeiboLogin).performClick();
		Intent intent = nextStarted(login);
		WebLoginActivity web = start(intent);
		WebView wv = (WebView) web.findViewById(R.id.webView1);
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://"));
		// Robolectric's WebView loads nothing, so the page-finished callback is called by hand.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		// A unique nickname; the page's source goes to the "local_obj" JavaScript interface
		// through showSource, as the loaded page would hand it over.
		String nick = "wb" + System.nanoTime();
		((WebLoginActivity.InJavaScriptLocalObj) shadowOf(wv).getJavascriptInterface("local_obj"))
				.showSource(loginPage("weibo", nick));
		assertTrue(web.isFinishing());
		assertClosesLoggedIn(login, intent, web, nick);
	}

	/** Register from the login screen; both screens close logged in as the new user. */
	@Test
	public void registerLogsIn() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.mRlRegister).performClick();
		Intent intent = nextStarted(login);
		RegistActivity reg = start(intent);
		// The modulo keeps the name short while making a repeat unlikely.
		String name = "reg" + System.nanoTime() % 10000000;
		type(reg, R.id.mEtMail, name + "@mail.example");
		type(reg, R.id.mEtUsername, name);
		type(reg, R.id.mEtPwd, "secret1");
		reg.findViewById(R.id.mRlRegist).performClick();
		waitFinishing(reg);
		assertEquals("注册成功，已登录", ShadowToast.getTextOfLatestToast());
		assertClosesLoggedIn(login, intent, reg, name);
	}

	/** "forgot password" opens the password page in the browser. */
	@Test
	public void forgottenPasswordOpensBrowser() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.mTvFindPwd).performClick();
		Intent view = nextStarted(login);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://login.travelsite.example/getpass.php", view.getDataString());
	}

	/** Login needs both fields, each 2+ characters; register needs user name and password of 6+. */
	@Test
	public void emptyOrShortFieldsAreRefused() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.mRlLogin).performClick();
		assertEquals("请输入用户名、密码", ShadowToast.getTextOfLatestToast());
		// A single letter padded with spaces is refused with error_username_pwd before any
		// request, so the progress bar stays hidden.
		logIn(login, " t ", "travel123");
		assertEquals(login.getString(R.string.error_username_pwd), ShadowToast.getTextOfLatestToast());
		assertFalse(login.findViewById(R.id.mPbLoading).isShown());
		RegistActivity reg = start(RegistActivity.newInstance(login));
		type(reg, R.id.mEtMail, "short@mail.example");
		// Five characters, one short of the six required.
		type(reg, R.id.mEtUsername, "abc12");
		type(reg, R.id.mEtPwd, "secret1");
		reg.findViewById(R.id.mRlRegist).performClick();
		assertEquals("账号不能小于六位", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.mEtUsername, "abcdef");
		// A five-character password, so only the password rule fails.
		type(reg, R.id.mEtPwd, "12345");
		reg.findViewById(R.id.mRlRegist).performClick();
		assertEquals("密码不能小于六位", ShadowToast.getTextOfLatestToast());
	}

	/** A wrong password shows the server's reason; no token is saved and the screen stays. */
	@Test
	public void refusedLogin() throws Exception {
		LoginActivity login = loginScreen();
		logIn(login, "traveler", "wrong-password");
		waitToast("用户名或密码错误");
		// A refused login leaves no logged-in user.
		assertNull(MicroTripApplication.getLoginedUser());
		assertFalse(login.isFinishing());
	}

	/** Without a network: login and search say so, the comment list shows its failed view. */
	@Test
	public void missingNetwork() throws Exception {
		networkOff();
		LoginActivity login = loginScreen();
		logIn(login, "traveler", "travel123");
		waitToast("登陆失败，请重试");
		// startActivity starts the search screen from login; nextStarted takes its Intent.
		TripAlbumSearchActivity.startActivity(login);
		TripAlbumSearchActivity search = start(nextStarted(login));
		type(search, R.id.etSearch, "狮城");
		search.findViewById(R.id.etSearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(search.getString(R.string.toast_network_failed), ShadowToast.getTextOfLatestToast());
		// A null owner opens the list with a null owner uid.
		openComments("1002", null);
		waitShown(mComments.get().findViewById(R.id.comment_list_view_net_failed));
	}

	// ---- helpers ----

	private static LoginActivity loginScreen() throws Exception {
		return start(LoginActivity.newInstance(host()));
	}

	private static void logIn(Activity login, String name, String pwd) {
		type(login, R.id.mEtUsername, name);
		type(login, R.id.mEtPwd, pwd);
		login.findViewById(R.id.mRlLogin).performClick();
	}

	/** Hands the screen's result back to the login screen, which closes with that user logged in. */
	private static void assertClosesLoggedIn(Activity login, Intent intent, Activity done, String name) {
		// Passes the child's result code and Intent to the login screen as if the child had
		// returned.
		shadowOf(login).receiveResult(intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		assertTrue(login.isFinishing());
		assertEquals(name, MicroTripApplication.getLoginedUser().getUserName());
	}

	private static void comment(String photoId, String replyUid, String text) throws Exception {
		// Reply uid "-1" sends a plain comment that answers no one.
		call(HttpRequestFactory.getSendPhotoCommentRequest(photoId, replyUid, text), new CommentTreatResponse());
	}

	private static ArrayList<Comment> serverComments(String photoId) throws Exception {
		// Offset "0" and size 20 give the first page; element 0 is the newest comment.
		return call(HttpRequestFactory.getCommentRequest(photoId, "0", 20), new CommentsResponse()).getComments();
	}

	/** The stand-in's web login page, read as the WebView would (Host login.travel.example). */
	private static String loginPage(String action, String nick) throws Exception {
		URI server = URI.create(sServer.url());
		// A raw socket allows the Host header to name the login host while connecting to the test
		// server.
		Socket s = new Socket(server.getHost(), server.getPort());
		try {
			// HTTP/1.0 makes the server close after replying, so readAllBytes below ends.
			s.getOutputStream().write(("GET /login.php?action=" + action + "&nickname=" + nick
					+ " HTTP/1.0\r\nHost: login.travel.example\r\n\r\n").getBytes("UTF-8"));
			String reply = new String(s.getInputStream().readAllBytes(), "UTF-8");
			// The body starts after the first blank line, four bytes past the "\r\n\r\n" that ends
			// the headers.
			return reply.substring(reply.indexOf("\r\n\r\n") + 4);
		} finally {
			s.close();
		}
	}

	private XListView openComments(String photoId, AccessTokenResponse owner) {
		mComments = Robolectric.buildActivity(CommentListActivity.class, CommentListActivity.newInstance(host(), photoId,
				owner == null ? null : owner.getUser().getUid())).setup();
		return (XListView) mComments.get().findViewById(R.id.comment_listview);
	}

	private static void send(CommentEditActivity edit, String text) {
		type(edit, R.id.mEtCotent, text);
		edit.findViewById(R.id.exViewTitleBarRightButton).performClick();
		// The editor closes at once on send; whether sending worked shows only on the list.
		assertTrue(edit.isFinishing());
	}

	/** Scrolls to the last data row, which brings the load-more footer in. */
	private static void scrollToEnd(ListView lv) {
		// The last data row's position counts headers; e.g. one header and 20 rows gives 20.
		lv.setSelection(lv.getHeaderViewsCount() + items(lv) - 1);
	}

	private static int items(ListView lv) {
		// Data rows only: adapter entries minus header and footer views.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static void waitItems(final ListView lv, final int n) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Exact equality, so a list that loads more than n rows never passes.
				return items(lv) == n;
			}
		});
	}

	private static void waitShown(final View view) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the view is VISIBLE; INVISIBLE and GONE keep waiting.
				return view.getVisibility() == View.VISIBLE;
			}
		});
	}
}
