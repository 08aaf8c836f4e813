/*
 * Stand-in for the app's servers: the API host api.journal.example, the sync host open.api.example,
 * the Qiniu upload host up.qiniu.com and the web login page login.travel.example; and a plain
 * stand-in of the Sina Weibo and QQ web APIs the sharing code calls (api.weibo.com,
 * upload.api.weibo.com, graph.qq.com). In memory, on the JDK's HTTP server, on a free loopback port.
 * The app's clients reach it through the system property microtrip.server; requests keep their
 * path and Host header, so it tells the hosts apart by the Host header. Images it stores are
 * served from http://127.0.0.1:PORT/files/<id>.<ext>. Seed data: standin/data.json.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class MicroTripServer implements HttpHandler {

	private static final int STATUS_OK = 1;
	private static final int STATUS_FAIL = 0;
	private static final int STATUS_TOKEN_INVALID = 20003;
	private static final int STATUS_ALBUM_GONE = 21816;
	private static final int STATUS_PHOTO_GONE = 21849;
	private static final int TOKEN_EXPIRES_IN = 30 * 24 * 3600;
	private static final String API_HOST = "api.journal.example";
	private static final String OPEN_HOST = "open.api.example";

	private static class User {
		String uid, username, email, password, bio = "", avatar = "", bigsrc = "";
		long lastvisit;
	}

	private static class Album {
		String id, uid, name, description, coverId = "";
		long ctime;
		int views;
		boolean deleted;
	}

	private static class Photo {
		String id, albumId, uid, url, description, ctime, poiId = "", poiName = "", lat = "", lng = "";
		int mapstatus, width, height;
		long orderTime;
		Set<String> likers = new HashSet<String>();
		boolean deleted;
	}

	private static class Comment {
		String id, pid, uid, text, replyUid;
		long time = System.currentTimeMillis();

		Comment(String id, String pid, String uid, String text, String replyUid) {
			this.id = id;
			this.pid = pid;
			this.uid = uid;
			this.text = text;
			this.replyUid = replyUid;
		}
	}

	private static class Notice {
		String id, to, typeid, extraid, actor, message, photoId;
		long time = System.currentTimeMillis();
		boolean read;

		Notice(String id, String to, String typeid, String extraid, String actor, String message, String photoId) {
			this.id = id;
			this.to = to;
			this.typeid = typeid;
			this.extraid = extraid;
			this.actor = actor;
			this.message = message;
			this.photoId = photoId;
		}
	}

	private final HttpServer mServer;
	private final String mUrl;
	private long mNextId = 1000;
	private final Map<String, Object> mData;
	private final Map<String, Map<?, ?>> mPois = new LinkedHashMap<String, Map<?, ?>>();
	private final Map<String, User> mUsers = new LinkedHashMap<String, User>();
	private final Map<String, String> mTokens = new HashMap<String, String>();
	private final Map<String, String> mSnsUsers = new HashMap<String, String>();
	private final Set<String> mUploadTokens = new HashSet<String>();
	private final Map<String, String> mUploadKeys = new HashMap<String, String>();
	private final Map<String, Album> mAlbums = new LinkedHashMap<String, Album>();
	private final Map<String, Photo> mPhotos = new LinkedHashMap<String, Photo>();
	private final Map<String, Comment> mComments = new LinkedHashMap<String, Comment>();
	private final List<Notice> mNotices = new ArrayList<Notice>();
	private final List<Object> mFeedback = new ArrayList<Object>();
	private final List<Object> mReports = new ArrayList<Object>();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	private final Map<String, String> mSinaTokens = new HashMap<String, String>();
	private final Set<String> mSinaCodes = new HashSet<String>();
	private final List<Object> mWeibos = new ArrayList<Object>();
	private final Map<String, String> mQqOpenIds = new HashMap<String, String>();

	/** Starts a server on a free loopback port. */
	public static MicroTripServer start() throws IOException {
		return start(0);
	}

	public static MicroTripServer start(int port) throws IOException {
		return new MicroTripServer(port);
	}

	/** Start command: java standin.MicroTripServer [port]; prints the URL for -Dmicrotrip.server. */
	public static void main(String[] args) throws IOException {
		MicroTripServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.url());
	}

	@SuppressWarnings("unchecked")
	private MicroTripServer(int port) throws IOException {
		InputStream in = MicroTripServer.class.getResourceAsStream("data.json");
		try {
			mData = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this);
		mServer.start();
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
		seed();
	}

	/** "http://127.0.0.1:PORT", the value for the system property microtrip.server. */
	public String url() {
		return mUrl;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void seed() throws IOException {
		for (Object o : (List<?>) mData.get("pois")) {
			Map<?, ?> poi = (Map<?, ?>) o;
			mPois.put(String.valueOf(poi.get("id")), poi);
		}
		for (Object o : (List<?>) mData.get("users")) {
			Map<?, ?> um = (Map<?, ?>) o;
			User u = newUser(str(um.get("username")), str(um.get("email")), str(um.get("password")));
			u.bio = str(um.get("bio"));
			for (Object ao : (List<?>) um.get("albums")) {
				Map<?, ?> am = (Map<?, ?>) ao;
				Album a = newAlbum(u.uid, str(am.get("name")), str(am.get("description")));
				for (Object po : (List<?>) am.get("photos")) {
					Map<?, ?> pm = (Map<?, ?>) po;
					Photo ph = newPhoto(a, solidPng(str(pm.get("color"))), str(pm.get("description")));
					setPoi(ph, str(pm.get("poiid")));
					try {
						ph.orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(pm.get("taken"))).getTime();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	// ---- HTTP ----

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
			String path = ex.getRequestURI().getPath();
			byte[] file = path.startsWith("/files/") ? mFiles.get(path.substring(7)) : null;
			if (file != null) {
				out = file;
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
			} else {
				Map<String, String> p = new HashMap<String, String>();
				Map<String, byte[]> files = new HashMap<String, byte[]>();
				parseForm(ex.getRequestURI().getRawQuery(), p);
				byte[] body = ex.getRequestBody().readAllBytes();
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.toLowerCase(Locale.US).startsWith("multipart/")) {
					parseMultipart(body, ct, p, files);
				} else {
					parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
				}
				Object reply = dispatch(host, path, p, files);
				if (reply == null) {
					code = 404;
					reply = "not found: " + host + path;
				}
				if (reply instanceof String) {
					type = ((String) reply).startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
					out = ((String) reply).getBytes(StandardCharsets.UTF_8);
				} else {
					out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			type = "text/plain; charset=utf-8";
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** application/x-www-form-urlencoded (or a query string), UTF-8; a bare key gives "". */
	private static void parseForm(String text, Map<String, String> p) throws IOException {
		if (text == null || text.length() == 0) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** multipart/form-data: parts with a file name or a non-text type go to files, others to p. */
	private static void parseMultipart(byte[] body, String contentType, Map<String, String> p, Map<String, byte[]> files) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!bm.find()) return;
		// ISO-8859-1 maps bytes to chars one to one, so the parts are cut out as strings.
		String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
		String delim = "\r\n--" + bm.group(1);
		for (int pos = text.indexOf(delim); pos >= 0 && !text.startsWith("--", pos + delim.length());) {
			int head = pos + delim.length() + 2;
			int data = text.indexOf("\r\n\r\n", head);
			pos = data < 0 ? -1 : text.indexOf(delim, data);
			if (pos < 0) return;
			String headers = text.substring(head, data);
			byte[] value = text.substring(data + 4, pos).getBytes(StandardCharsets.ISO_8859_1);
			Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
			if (attr(headers, "filename") != null || (type.find() && !type.group(1).toLowerCase(Locale.US).startsWith("text/"))) {
				files.put(attr(headers, "name"), value);
			} else {
				p.put(attr(headers, "name"), new String(value, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String headers, String name) {
		Matcher m = Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private Object dispatch(String host, String path, Map<String, String> p, Map<String, byte[]> files) {
		String uid = mTokens.get(str(p.get("oauth_token")));
		String key = host + path;
		if (key.equals("up.qiniu.com") || key.equals("up.qiniu.com/")) return qiniuUpload(p, files);
		switch (key) {
		case API_HOST + "/app/get_push": return getPush();
		case API_HOST + "/app/get_push_extend": return getPushExtend(str(p.get("id")));
		case API_HOST + "/album/album/is_album_del": return ok(obj("isDel", live(mAlbums.get(p.get("albumid"))) == null ? 1 : 0));
		case API_HOST + "/album/photo/is_photo_del": return ok(obj("isDel", live(mPhotos.get(p.get("photoid"))) == null ? 1 : 0));
		case API_HOST + "/user/login": return login(str(p.get("username")), str(p.get("password")));
		case API_HOST + "/user/register": return register(str(p.get("email")), str(p.get("username")), str(p.get("password")));
		case API_HOST + "/user/get_info": return uid == null ? denied(obj()) : getInfo(mUsers.get(uid));
		case API_HOST + "/user/edit_avatar": return uid == null ? denied(obj()) : userImage(mUsers.get(uid), files.get("avatar"), true);
		case API_HOST + "/user/userbg": return uid == null ? denied(obj()) : userImage(mUsers.get(uid), files.get("userbgpic"), false);
		case API_HOST + "/album/album/get_recommend_album_list": return recommendAlbums(intParam(p, "pagesize", 20), num(p.get("sinceid")));
		case API_HOST + "/album/album/get_album_info": return albumInfo(str(p.get("albumid")), uid);
		case API_HOST + "/album/album/get_user_album_list": return userAlbums(str(p.get("uid")), intParam(p, "pagesize", 999));
		case API_HOST + "/album/album/get_search_album_list": return searchAlbums(str(p.get("keyword")), intParam(p, "page", 1), intParam(p, "pagesize", 20));
		case API_HOST + "/album/album/del_album": return uid == null ? denied(obj()) : delAlbum(uid, str(p.get("albumid")));
		case API_HOST + "/album/photo/get_photo_comment_list": return comments(str(p.get("photoid")), intParam(p, "pagesize", 20), num(p.get("sinceid")));
		case API_HOST + "/album/photo/add_photo_comment": return uid == null ? denied(obj()) : addComment(uid, str(p.get("photoid")), str(p.get("msg")), str(p.get("replycommentid")));
		case API_HOST + "/album/photo/del_photo_comment": return uid == null ? denied(obj()) : delComment(uid, str(p.get("commentid")));
		case API_HOST + "/album/photo/get_user_notice_list": return uid == null ? denied(list()) : notices(uid, intParam(p, "pagesize", 20), num(p.get("sinceid")));
		case API_HOST + "/album/photo/add_photo_like": return uid == null ? denied(obj()) : like(uid, str(p.get("photoid")));
		case API_HOST + "/album/photo/add_photot_report": return uid == null ? denied(obj()) : report(uid, str(p.get("photoid")));
		case API_HOST + "/album/photo/del_photo": return uid == null ? denied(obj()) : delPhoto(uid, str(p.get("photoid")));
		case API_HOST + "/poi/get_keyword_poilist": return searchPois(str(p.get("keyword")), intParam(p, "page", 1), intParam(p, "pagesize", 20));
		case API_HOST + "/app/relations": return ok(mData.get("relations"));
		case API_HOST + "/app/out_relations": return ok(mData.get("out_relations"));
		case API_HOST + "/app_feedback/add":
			mFeedback.add(obj("content", str(p.get("content")), "modified", str(p.get("modified")), "device_id", str(p.get("device_id"))));
			return ok(obj());
		case OPEN_HOST + "/album/album/add_album": return uid == null ? denied(obj()) : saveAlbum(uid, p);
		case OPEN_HOST + "/album/photo/edit_photo": return uid == null ? denied(obj()) : editPhoto(uid, str(p.get("photoid")), str(p.get("description")), p.get("poiid"));
		case OPEN_HOST + "/album/common/get_qiniu_token":
			String token = newToken();
			mUploadTokens.add(token);
			return ok(obj("token", token));
		case "login.travel.example/login.php": return webLogin(str(p.get("action")), str(p.get("nickname")));
		case "api.weibo.com/oauth2/access_token": return sinaAccessToken(str(p.get("code")));
		case "api.weibo.com/2/users/show.json": return sinaUser(path, str(p.get("access_token")), p.get("uid"));
		case "api.weibo.com/2/statuses/update.json":
		case "upload.api.weibo.com/2/statuses/upload.json": return sinaUpdate(path, str(p.get("access_token")), str(p.get("status")), files.get("pic"));
		case "graph.qq.com/oauth2.0/me": return qqMe(str(p.get("access_token")));
		default: return null;
		}
	}

	// ---- api.journal.example / open.api.example ----

	private Object getPush() {
		List<Object> list = list();
		for (Object o : (List<?>) mData.get("pushes")) {
			Map<?, ?> push = (Map<?, ?>) o;
			list.add(obj("id", push.get("id"), "extend_id", push.get("extend_id")));
		}
		return ok(obj("space", mData.get("push_space"), "list", list));
	}

	private Object getPushExtend(String id) {
		for (Object o : (List<?>) mData.get("pushes")) {
			Map<?, ?> push = (Map<?, ?>) o;
			if (id.equals(str(push.get("extend_id"))) || id.equals(str(push.get("id")))) {
				return ok(obj("content", push.get("content"), "ids", push.get("ids"), "open_type", push.get("open_type"),
						"title", push.get("title"), "url", push.get("url"), "big_pic", push.get("big_pic")));
			}
		}
		return envelope(STATUS_FAIL, "推送不存在", obj());
	}

	private Object login(String name, String password) {
		for (User u : mUsers.values()) {
			if ((name.equals(u.username) || name.equalsIgnoreCase(u.email)) && u.password != null && u.password.equals(password)) {
				return ok(tokenJson(u));
			}
		}
		return envelope(STATUS_FAIL, "用户名或密码错误", obj());
	}

	private Object register(String email, String name, String password) {
		for (User u : mUsers.values()) {
			if (u.password != null && u.username.equalsIgnoreCase(name)) return envelope(STATUS_FAIL, "用户名已存在", obj());
			if (email.length() > 0 && email.equalsIgnoreCase(u.email)) return envelope(STATUS_FAIL, "邮箱已被注册", obj());
		}
		newUser(name, email, password);
		return ok(obj());
	}

	/** Login page of the web login: a nickname form, then the token JSON for that SNS identity. */
	private Object webLogin(String action, String nickname) {
		if (!action.equals("weibo") && !action.equals("qq")) return envelope(STATUS_FAIL, "不支持的登录方式", obj());
		if (nickname.length() == 0) {
			return "<html><body><form method=\"get\" action=\"/login.php\"><input type=\"hidden\" name=\"action\" value=\""
					+ action + "\"/>昵称 <input name=\"nickname\"/><input type=\"submit\" value=\"登录\"/></form></body></html>";
		}
		String uid = mSnsUsers.get(action + ":" + nickname);
		if (uid == null) {
			uid = newUser(nickname, "", null).uid;
			mSnsUsers.put(action + ":" + nickname, uid);
		}
		return ok(tokenJson(mUsers.get(uid)));
	}

	private Object getInfo(User u) {
		int unread = 0;
		for (Notice n : mNotices) {
			if (n.to.equals(u.uid) && !n.read) unread++;
		}
		Map<String, Object> data = userJson(u);
		data.put("noticeCount", unread);
		data.put("bigsrc", u.bigsrc);
		return ok(data);
	}

	/** edit_avatar (one stored image for all three sizes) and userbg. */
	private Object userImage(User u, byte[] image, boolean avatar) {
		if (image == null) return envelope(STATUS_FAIL, "没有上传图片", obj());
		if (!avatar) {
			u.bigsrc = store(image);
			return ok(obj("uid", u.uid, "bigsrc", u.bigsrc));
		}
		u.avatar = store(image);
		return ok(obj("small", u.avatar, "middle", u.avatar, "big", u.avatar));
	}

	private Object recommendAlbums(int pageSize, long sinceId) {
		List<Object> list = list();
		for (Album a : newestFirst(mAlbums.values())) {
			if (list.size() < pageSize && !a.deleted && !photos(a).isEmpty() && (sinceId <= 0 || num(a.id) < sinceId)) {
				list.add(albumJson(a));
			}
		}
		return ok(list);
	}

	private Object albumInfo(String albumId, String viewer) {
		Album a = live(mAlbums.get(albumId));
		if (a == null) return envelope(STATUS_ALBUM_GONE, "相册不存在", obj("photoInfo", list()));
		a.views++;
		List<Object> photos = list();
		for (Photo ph : photos(a)) {
			photos.add(photoJson(ph, viewer));
		}
		Map<String, Object> data = albumJson(a);
		data.put("photoInfo", photos);
		return ok(data);
	}

	private Object userAlbums(String uid, int pageSize) {
		List<Object> list = list();
		for (Album a : newestFirst(mAlbums.values())) {
			if (list.size() < pageSize && !a.deleted && a.uid.equals(uid)) list.add(albumJson(a));
		}
		return ok(list);
	}

	private Object searchAlbums(String keyword, int page, int pageSize) {
		String k = keyword.toLowerCase(Locale.US);
		List<Object> list = list();
		int skip = (page - 1) * pageSize;
		for (Album a : newestFirst(mAlbums.values())) {
			String text = (a.name + "\n" + a.description + "\n" + mUsers.get(a.uid).username).toLowerCase(Locale.US);
			if (!a.deleted && text.contains(k) && skip-- <= 0 && list.size() < pageSize) list.add(albumJson(a));
		}
		return ok(list);
	}

	/** add_album: creates an album, or updates the one named by albumid. */
	private Object saveAlbum(String uid, Map<String, String> p) {
		String albumId = str(p.get("albumid"));
		if (albumId.length() == 0) {
			return ok(obj("id", newAlbum(uid, str(p.get("name")), str(p.get("description"))).id));
		}
		Album a = live(mAlbums.get(albumId));
		if (a == null) return envelope(STATUS_ALBUM_GONE, "相册不存在", obj());
		if (!a.uid.equals(uid)) return envelope(STATUS_FAIL, "没有权限", obj());
		if (p.containsKey("name")) a.name = p.get("name");
		if (p.containsKey("description")) a.description = p.get("description");
		Photo cover = live(mPhotos.get(str(p.get("photoid"))));
		if (cover != null && cover.albumId.equals(a.id)) a.coverId = cover.id;
		return ok(obj("id", a.id));
	}

	private Object delAlbum(String uid, String albumId) {
		Album a = live(mAlbums.get(albumId));
		if (a == null) return envelope(STATUS_ALBUM_GONE, "相册不存在", obj());
		if (!a.uid.equals(uid)) return envelope(STATUS_FAIL, "没有权限", obj());
		a.deleted = true;
		for (Photo ph : photos(a)) {
			ph.deleted = true;
		}
		return ok(obj());
	}

	/** Qiniu form upload; the reply is the app server's callback body. */
	private Object qiniuUpload(Map<String, String> p, Map<String, byte[]> files) {
		byte[] image = files.get("file");
		// Only tokens handed out by get_qiniu_token pass, and they never expire; Qiniu instead
		// checks each token's signature and deadline.
		if (!mUploadTokens.contains(str(p.get("token")))) return envelope(STATUS_FAIL, "上传凭证无效", obj());
		if (image == null) return envelope(STATUS_FAIL, "没有上传文件", obj());
		CRC32 crc = new CRC32();
		crc.update(image);
		if (p.containsKey("crc32") && !p.get("crc32").equals(String.valueOf(crc.getValue()))) {
			return envelope(STATUS_FAIL, "crc32校验失败", obj());
		}
		Album a = live(mAlbums.get(p.get("x:albumid")));
		if (a == null) return envelope(STATUS_ALBUM_GONE, "相册不存在", obj());
		if (!a.uid.equals(p.get("x:uid"))) return envelope(STATUS_FAIL, "没有权限", obj());
		Photo ph = live(mPhotos.get(mUploadKeys.get(str(p.get("key")))));
		if (ph == null) {
			ph = newPhoto(a, image, str(p.get("x:description")));
			setPoi(ph, str(p.get("x:poiid")));
			mUploadKeys.put(str(p.get("key")), ph.id);
		}
		if ("1".equals(p.get("x:iscover"))) a.coverId = ph.id;
		return ok(obj("photoid", ph.id));
	}

	private Object editPhoto(String uid, String photoId, String description, String poiId) {
		Photo ph = live(mPhotos.get(photoId));
		if (ph == null) return envelope(STATUS_PHOTO_GONE, "照片不存在", obj());
		if (!ph.uid.equals(uid)) return envelope(STATUS_FAIL, "没有权限", obj());
		if (poiId != null && !setPoi(ph, poiId)) return envelope(STATUS_FAIL, "地点不存在", obj());
		ph.description = description;
		return ok(obj());
	}

	private Object delPhoto(String uid, String photoId) {
		Photo ph = live(mPhotos.get(photoId));
		if (ph == null) return envelope(STATUS_PHOTO_GONE, "照片不存在", obj());
		if (!ph.uid.equals(uid)) return envelope(STATUS_FAIL, "没有权限", obj());
		ph.deleted = true;
		return ok(obj());
	}

	private Object like(String uid, String photoId) {
		Photo ph = live(mPhotos.get(photoId));
		if (ph == null) return envelope(STATUS_PHOTO_GONE, "照片不存在", obj());
		if (ph.uid.equals(uid)) return envelope(STATUS_FAIL, "不能喜欢自己的照片", obj());
		if (!ph.likers.add(uid)) return envelope(STATUS_FAIL, "已经喜欢过", obj());
		mNotices.add(new Notice(nextId(), ph.uid, "1", ph.id, uid, "喜欢了你的照片", ph.id));
		return ok(obj());
	}

	private Object report(String uid, String photoId) {
		if (live(mPhotos.get(photoId)) == null) return envelope(STATUS_PHOTO_GONE, "照片不存在", obj());
		mReports.add(obj("photoid", photoId, "uid", uid));
		return ok(obj());
	}

	private Object comments(String photoId, int pageSize, long sinceId) {
		if (live(mPhotos.get(photoId)) == null) return envelope(STATUS_PHOTO_GONE, "照片不存在", list());
		List<Object> list = list();
		for (Comment c : newestFirst(mComments.values())) {
			if (list.size() < pageSize && c.pid.equals(photoId) && (sinceId <= 0 || num(c.id) < sinceId)) {
				User u = mUsers.get(c.uid);
				list.add(obj("id", c.id, "uid", c.uid, "pid", c.pid, "comment", c.text, "badword", "", "badword_evel", "0",
						"type", "0", "datetime", String.valueOf(c.time / 1000), "isfromlike", "0", "commentid", c.replyUid,
						"avatar", u.avatar, "username", u.username, "dateStr", date("yyyy-MM-dd HH:mm", c.time)));
			}
		}
		return ok(list);
	}

	/** replyUid: the author uid of the comment replied to (the app sends it as replycommentid). */
	private Object addComment(String uid, String photoId, String text, String replyUid) {
		Photo ph = live(mPhotos.get(photoId));
		if (ph == null) return envelope(STATUS_PHOTO_GONE, "照片不存在", obj());
		Comment c = new Comment(nextId(), photoId, uid, text, replyUid);
		mComments.put(c.id, c);
		if (!ph.uid.equals(uid)) mNotices.add(new Notice(nextId(), ph.uid, "2", c.id, uid, text, ph.id));
		if (mUsers.containsKey(c.replyUid) && !c.replyUid.equals(uid) && !c.replyUid.equals(ph.uid)) {
			mNotices.add(new Notice(nextId(), c.replyUid, "2", c.id, uid, text, ph.id));
		}
		return ok(obj());
	}

	private Object delComment(String uid, String commentId) {
		Comment c = mComments.get(commentId);
		if (c == null) return envelope(STATUS_FAIL, "评论不存在", obj());
		if (!c.uid.equals(uid) && !mPhotos.get(c.pid).uid.equals(uid)) return envelope(STATUS_FAIL, "没有权限", obj());
		mComments.remove(commentId);
		return ok(obj());
	}

	/** The token user's notices, newest first; reading marks them all read. */
	private Object notices(String uid, int pageSize, long sinceId) {
		List<Object> list = list();
		for (Notice n : newestFirst(mNotices)) {
			if (list.size() < pageSize && n.to.equals(uid) && (sinceId <= 0 || num(n.id) < sinceId)) {
				Photo ph = mPhotos.get(n.photoId);
				Album a = live(mAlbums.get(ph.albumId));
				User actor = mUsers.get(n.actor);
				list.add(obj("id", n.id, "typeid", n.typeid, "xtypeid", n.typeid, "extraid", n.extraid, "uid", ph.uid,
						"username", actor.username, "avatar", actor.avatar, "message", n.message, "photoid", ph.id,
						"photourl", ph.url, "albumid", a == null || ph.deleted ? "" : a.id,
						"dateStr", date("yyyy-MM-dd HH:mm", n.time)));
			}
		}
		for (Notice n : mNotices) {
			if (n.to.equals(uid)) n.read = true;
		}
		return ok(list);
	}

	private Object searchPois(String keyword, int page, int pageSize) {
		String k = keyword.toLowerCase(Locale.US);
		List<Object> list = list();
		int skip = (page - 1) * pageSize;
		for (Map<?, ?> poi : mPois.values()) {
			String text = (str(poi.get("chinesename")) + "\n" + str(poi.get("englishname"))).toLowerCase(Locale.US);
			if (text.contains(k) && skip-- <= 0 && list.size() < pageSize) {
				Photo shown = null;
				for (Photo ph : mPhotos.values()) {
					if (!ph.deleted && ph.poiId.equals(poi.get("id"))) shown = ph;
				}
				list.add(obj("id", poi.get("id"), "chinesename", poi.get("chinesename"), "englishname", poi.get("englishname"),
						"lat", poi.get("lat"), "lng", poi.get("lng"), "poiurl", shown == null ? "" : shown.url,
						"photoid", shown == null ? "" : shown.id, "mapstatus", str(poi.get("mapstatus"))));
			}
		}
		return ok(list);
	}

	// ---- api.weibo.com / upload.api.weibo.com / graph.qq.com ----

	/** Exchanges an authorization code (each code once) for a token of a new Weibo account. */
	private Object sinaAccessToken(String code) {
		// Any unused code makes a new Weibo account, and client id, secret and redirect URI are
		// not checked, whereas Weibo checks them and issues a token for the user who authorized
		// the code.
		if (code.length() == 0 || !mSinaCodes.add(code)) return sinaError(21325, "invalid_grant", "/oauth2/access_token");
		String sinaUid = nextId();
		String token = newToken();
		mSinaTokens.put(token, sinaUid);
		return obj("access_token", token, "remind_in", String.valueOf(TOKEN_EXPIRES_IN), "expires_in", TOKEN_EXPIRES_IN, "uid", sinaUid);
	}

	private Object sinaUser(String path, String token, String uid) {
		String sinaUid = mSinaTokens.get(token);
		if (sinaUid == null) return sinaError(21332, "invalid_access_token", path);
		// Only accounts made by the code exchange exist here, so any other uid gets error 20003,
		// where Weibo answers for any of its users; with no uid, the token's own account is
		// returned, and screen_name is never read.
		if (uid != null && !mSinaTokens.containsValue(uid)) return sinaError(20003, "User does not exists!", path);
		return sinaUserJson(uid == null ? sinaUid : uid);
	}

	private Object sinaUpdate(String path, String token, String status, byte[] pic) {
		// Text update and picture upload share this path: status may be empty or of any length and
		// the picture is optional for both, whereas Weibo limits the text and requires a picture
		// only for the upload call.
		String sinaUid = mSinaTokens.get(token);
		if (sinaUid == null) return sinaError(21332, "invalid_access_token", path);
		String id = nextId();
		Map<String, Object> weibo = obj("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()),
				"id", Long.valueOf(id), "idstr", id, "text", status, "user", sinaUserJson(sinaUid));
		if (pic != null) weibo.put("original_pic", store(pic));
		mWeibos.add(weibo);
		return weibo;
	}

	private Map<String, Object> sinaUserJson(String sinaUid) {
		return obj("id", Long.valueOf(sinaUid), "idstr", sinaUid, "screen_name", "微博用户" + sinaUid, "name", "微博用户" + sinaUid);
	}

	private static Object sinaError(int code, String error, String path) {
		return obj("error", error, "error_code", code, "request", path);
	}

	/** QQ tokens come from QQ's login page; the first sight of one binds it to a new openid. */
	private Object qqMe(String token) {
		// Any non-empty token is accepted and tied on first sight to a random openid of 32
		// upper-case hex digits, while QQ answers error 100016 for tokens it did not issue;
		// client_id comes from the seed data, not from the token.
		if (token.length() == 0) return "callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );\n";
		String openId = mQqOpenIds.get(token);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
			mQqOpenIds.put(token, openId);
		}
		return "callback( " + Json.write(obj("client_id", mData.get("qq_app_id"), "openid", openId)) + " );\n";
	}

	// ---- state helpers ----

	private String nextId() {
		return String.valueOf(mNextId++);
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private User newUser(String name, String email, String password) {
		User u = new User();
		u.uid = nextId();
		u.username = name;
		u.email = email;
		u.password = password;
		mUsers.put(u.uid, u);
		return u;
	}

	private Album newAlbum(String uid, String name, String description) {
		Album a = new Album();
		a.id = nextId();
		a.uid = uid;
		a.name = name;
		a.description = description;
		a.ctime = System.currentTimeMillis() / 1000;
		mAlbums.put(a.id, a);
		return a;
	}

	/** order_time: the EXIF date of a JPEG in ms, else now. */
	private Photo newPhoto(Album a, byte[] image, String description) {
		Photo ph = new Photo();
		ph.id = nextId();
		ph.albumId = a.id;
		ph.uid = a.uid;
		ph.url = store(image);
		ph.description = description;
		long now = System.currentTimeMillis();
		ph.ctime = date("yyyy-MM-dd HH:mm:ss", now);
		ph.orderTime = now;
		String s = new String(image, 0, Math.min(image.length, 65536), StandardCharsets.ISO_8859_1);
		Matcher m = Pattern.compile("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d").matcher(s);
		if (s.startsWith("\u00ff\u00d8") && s.indexOf("Exif\0") > 0 && m.find(s.indexOf("Exif\0"))) {
			try {
				ph.orderTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(m.group()).getTime();
			} catch (Exception e) {
			}
		}
		try {
			ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(image));
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (readers.hasNext()) {
				ImageReader reader = readers.next();
				reader.setInput(in);
				ph.width = reader.getWidth(0);
				ph.height = reader.getHeight(0);
			}
		} catch (Exception e) {
		}
		mPhotos.put(ph.id, ph);
		return ph;
	}

	/** "" or "0" clears the place; else copies it from the catalogue. False for an unknown id. */
	private boolean setPoi(Photo ph, String poiId) {
		Map<?, ?> poi = mPois.get(poiId);
		if (poi == null && poiId.length() > 0 && !poiId.equals("0")) return false;
		ph.poiId = poi == null ? "" : poiId;
		ph.poiName = poi == null ? "" : str(poi.get("chinesename"));
		ph.lat = poi == null ? "" : str(poi.get("lat"));
		ph.lng = poi == null ? "" : str(poi.get("lng"));
		ph.mapstatus = poi == null ? 0 : Integer.parseInt(str(poi.get("mapstatus")));
		return true;
	}

	/** Stores an image and answers its URL on this server. */
	private String store(byte[] image) {
		String ext = image.length > 3 && image[1] == 'P' && image[2] == 'N' ? ".png" : image.length > 2 && image[0] == 'G' ? ".gif" : ".jpg";
		String name = nextId() + ext;
		mFiles.put(name, image);
		return mUrl + "/files/" + name;
	}

	private List<Photo> photos(Album a) {
		List<Photo> list = new ArrayList<Photo>();
		for (Photo ph : mPhotos.values()) {
			if (!ph.deleted && ph.albumId.equals(a.id)) list.add(ph);
		}
		return list;
	}

	private static <T> T live(T item) {
		if (item instanceof Album && ((Album) item).deleted || item instanceof Photo && ((Photo) item).deleted) return null;
		return item;
	}

	private static <T> List<T> newestFirst(Collection<T> items) {
		List<T> list = new ArrayList<T>(items);
		Collections.reverse(list);
		return list;
	}

	// ---- JSON shapes ----

	private Map<String, Object> userJson(User u) {
		return obj("uid", u.uid, "username", u.username, "email", u.email, "gender", 0, "bio", u.bio, "lastvisit", u.lastvisit,
				"avatar", u.avatar);
	}

	/** Login answer (user/login and the web login): a new token and the user. */
	private Map<String, Object> tokenJson(User u) {
		String token = newToken();
		mTokens.put(token, u.uid);
		u.lastvisit = System.currentTimeMillis() / 1000;
		return obj("access_token", token, "expires_in", TOKEN_EXPIRES_IN, "scope", "", "userinfo", userJson(u));
	}

	private Map<String, Object> albumJson(Album a) {
		User owner = mUsers.get(a.uid);
		List<Photo> photos = photos(a);
		Photo cover = photos.isEmpty() ? null : photos.get(0);
		int likes = 0, comments = 0;
		for (Photo ph : photos) {
			if (ph.id.equals(a.coverId)) cover = ph;
			likes += ph.likers.size();
			comments += commentCount(ph);
		}
		return obj("id", a.id, "name", a.name, "description", a.description, "uid", a.uid, "username", owner.username,
				"avatar", owner.avatar, "photourl", cover == null ? "" : cover.url, "bigsrc", cover == null ? "" : cover.url,
				"ctime", a.ctime, "like_count", likes, "comment_count", comments, "view_count", a.views,
				"photo_count", photos.size(), "shareurl", cover == null ? "" : cover.url, "tid", "");
	}

	private Map<String, Object> photoJson(Photo ph, String viewer) {
		return obj("id", ph.id, "album_id", ph.albumId, "uid", ph.uid, "photourl", ph.url, "description", ph.description,
				"ctime", ph.ctime, "order_time", ph.orderTime, "like_count", ph.likers.size(), "comment_count", commentCount(ph),
				"view_count", 0, "islike", ph.likers.contains(viewer) ? 1 : 0, "poi_id", ph.poiId, "poiname", ph.poiName,
				"lat", ph.lat, "lng", ph.lng, "mapstatus", ph.mapstatus, "width", ph.width, "height", ph.height,
				"photoshare", ph.url);
	}

	private int commentCount(Photo ph) {
		int count = 0;
		for (Comment c : mComments.values()) {
			if (c.pid.equals(ph.id)) count++;
		}
		return count;
	}

	// ---- small helpers ----

	private static Map<String, Object> ok(Object data) {
		return envelope(STATUS_OK, "", data);
	}

	/** The envelope {"status":…,"info":…,"data":…}; data keeps its shape on failure. */
	private static Map<String, Object> envelope(int status, String info, Object data) {
		return obj("status", status, "info", info, "data", data);
	}

	private static Map<String, Object> denied(Object data) {
		return envelope(STATUS_TOKEN_INVALID, "oauth_token无效", data);
	}

	private static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static List<Object> list() {
		return new ArrayList<Object>();
	}

	private static String str(Object value) {
		return value == null ? "" : value.toString();
	}

	private static long num(String value) {
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			return 0;
		}
	}

	private static int intParam(Map<String, String> p, String key, int def) {
		return p.containsKey(key) ? (int) num(p.get(key)) : def;
	}

	private static String date(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** A plain 480x320 PNG in one colour, for the seeded photos. */
	private static byte[] solidPng(String color) throws IOException {
		BufferedImage image = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), Integer.parseInt(color.substring(1), 16));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
