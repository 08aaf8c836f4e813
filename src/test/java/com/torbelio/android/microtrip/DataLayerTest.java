/*
 * Checks the data layer: response classes reading JSON into beans, login and album state kept by
 * the SerializeDataHelper singleton, and the assembled multipart upload body. Each parsing test
 * builds its answer inline through parse, which turns single-quoted JSON into real JSON and hands
 * it to a fresh response object. The helper's stored state is shared with MicroTripApplication's
 * static getters, so a save through one shows up in the other. The login test asserts that no
 * login is saved when it starts, so each test must begin with empty stored state.
 */
package com.torbelio.android.microtrip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbelio.android.microtrip.bean.Comment;
import com.torbelio.android.microtrip.bean.Notice;
import com.torbelio.android.microtrip.bean.PhotoItem;
import com.torbelio.android.microtrip.bean.Poi;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.TripPhoto;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.response.AccessTokenResponse;
import com.torbelio.android.microtrip.response.CommentsResponse;
import com.torbelio.android.microtrip.response.NoticesResponse;
import com.torbelio.android.microtrip.response.PoiSearchResponse;
import com.torbelio.android.microtrip.response.QyerResponse;
import com.torbelio.android.microtrip.response.TripAlbumResponse;
import com.torbelio.android.microtrip.response.TripPhotoResponse;
import com.torbelio.android.qiniu.utils.QNInputStreamAt;
import com.torbelio.android.qiniu.utils.QNMultipartEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Test;

/** The data layer's parsers, stored state and upload body, fed the stand-in's shapes. */
public class DataLayerTest extends AppTest {

	/**
	 * Successful login answer shared by three tests; its token "tok1" and user uid "1000" are the
	 * values later read back through MicroTripApplication.
	 */
	private static final String LOGIN = "{'status':1,'info':'','data':{'access_token':'tok1','expires_in':2592000,'scope':'',"
			+ "'userinfo':{'uid':'1000','username':'traveler','email':'t@mail.example','gender':0,'bio':'','lastvisit':1397702904,'avatar':''}}}";

	/** Responses read JSON text: the stand-in's shapes written with ' for ". */
	private static <T extends QyerResponse> T parse(T resp, String json) {
		// Every ' becomes ", so text inside these inline answers cannot hold an apostrophe; none
		// of the values here do.
		resp.setDataFromJson(json.replace('\'', '"'));
		// Returning the same object lets a call chain straight into its getter, as in
		// parse(...).getTripAlbums().
		return resp;
	}

	@Test
	public void albumsAndPhotosAreParsed() {
		// Album fields are read by JSON key: id gives the album id, photo_count the photo number
		// (kept as a string), and photourl the cover url.
		TripAlbum album = parse(new TripAlbumResponse(), "{'status':1,'info':'','data':[{'id':'1010','name':'狮城','description':'',"
				+ "'uid':'1000','username':'traveler','avatar':'','photourl':'http://h/files/1.png','bigsrc':'http://h/files/1.png',"
				+ "'ctime':1397702904,'like_count':3,'comment_count':1,'view_count':7,'photo_count':2,'shareurl':'','tid':''}]}")
				.getTripAlbums().get(0);
		assertEquals("1010", album.getTripAlbumId());
		// ctime arrives in seconds and comes back in milliseconds: 1397702904 becomes
		// 1397702904000.
		assertEquals(1397702904000L, album.getCreateTime());
		assertEquals("2", album.getPhotoNum());
		assertEquals("http://h/files/1.png", album.getCoverUrl());
		// The photo answer nests its list under data.photoInfo; the second entry has only ids,
		// order_time 0 and islike 0, to exercise the defaults.
		ArrayList<TripPhoto> photos = parse(new TripPhotoResponse(), "{'status':1,'info':'','data':{'id':'1010','photoInfo':["
				+ "{'id':'1011','album_id':'1010','uid':'1000','photourl':'http://h/files/2.png','description':'鱼尾狮',"
				+ "'ctime':'2014-04-17 10:48:54','order_time':1397702934000,'like_count':1,'comment_count':0,'view_count':0,"
				+ "'islike':1,'poi_id':'2470','poiname':'鱼尾狮公园','lat':'1.2868','lng':'103.8545','mapstatus':1,'width':40,"
				+ "'height':30,'photoshare':''},{'id':'1012','album_id':'1010','uid':'1000','order_time':0,'islike':0}]}}")
				.getTripPhotos();
		// order_time is already in milliseconds and is kept as sent, unlike the album's ctime;
		// islike 1 reads as true.
		assertEquals(1397702934000L, photos.get(0).getOrderTime());
		assertTrue(photos.get(0).isLike());
		assertEquals("鱼尾狮公园", photos.get(0).getPoiName());
		assertEquals(40, photos.get(0).getWidth());
		// an undated photo sorts last, a 0 islike is false
		assertEquals(9999999999999L, photos.get(1).getOrderTime());
		assertFalse(photos.get(1).isLike());
	}

	@Test
	public void commentsNoticesAndPoisAreParsed() {
		Comment c = parse(new CommentsResponse(), "{'status':1,'info':'','data':[{'id':'7','uid':'1001','pid':'1011','comment':'真美',"
				+ "'badword':'','badword_evel':'0','type':'0','datetime':1397702904,'isfromlike':'0','commentid':'',"
				+ "'avatar':'','username':'bob','dateStr':'刚刚'}]}").getComments().get(0);
		// Comment fields are read by enum key and stay raw strings, so datetime keeps the seconds
		// text "1397702904" with no conversion.
		assertEquals("真美", c.getValue(Comment.TCommentElement.comment));
		assertEquals("1397702904", c.getValue(Comment.TCommentElement.datetime));
		Notice n = parse(new NoticesResponse(), "{'status':1,'info':'','data':[{'id':'9','typeid':'1','xtypeid':'1','extraid':'',"
				+ "'uid':'1000','username':'bob','avatar':'','message':'喜欢了你的照片','photoid':'1011','photourl':'',"
				+ "'albumid':'1010','dateStr':'刚刚'}]}").getNotices().get(0);
		// The raw typeid "1" must equal Notice.NoticeId.LIKE for this check to pass.
		assertEquals(Notice.NoticeId.LIKE, n.getValue(Notice.TNoticeElement.typeid));
		assertEquals("1010", n.getValue(Notice.TNoticeElement.albumid));
		Poi p = parse(new PoiSearchResponse(), "{'status':1,'info':'','data':[{'id':'2470','chinesename':'鱼尾狮公园',"
				+ "'englishname':'Merlion Park','lat':'1.2868','lng':'103.8545','poiurl':'','photoid':'','mapstatus':'1'}]}")
				.getPois().get(0);
		assertEquals("Merlion Park", p.getValue(Poi.TPoiElement.englishname));
		// mapstatus is sent as the string "1" and comes back unchanged.
		assertEquals("1", p.getValue(Poi.TPoiElement.mapstatus));
	}

	@Test
	public void loginStateFollowsTheSavedLoginAnswer() {
		SerializeDataHelper data = SerializeDataHelper.getInstance();
		assertFalse(MicroTripApplication.hasAccessTokenResponse());
		assertNull(MicroTripApplication.getLoginedUser());
		AccessTokenResponse refused = parse(new AccessTokenResponse(), "{'status':0,'info':'用户名或密码错误','data':{}}");
		assertEquals("用户名或密码错误", refused.getInfo());
		assertNull(refused.getToken());
		// A refused answer saved as the login does not count: hasAccessTokenResponse stays false,
		// and the token reads as an empty string, not null.
		data.saveAccessTokenResponse(refused);
		assertFalse(MicroTripApplication.hasAccessTokenResponse());
		assertEquals("", MicroTripApplication.getAccessToken());
		data.saveAccessTokenResponse(parse(new AccessTokenResponse(), LOGIN));
		assertTrue(MicroTripApplication.hasAccessTokenResponse());
		assertEquals("1000", MicroTripApplication.getLoginedUser().getUid());
		assertEquals("tok1", MicroTripApplication.getAccessToken());
		// Clearing the saved answer also drops the logged-in user.
		data.clearAccessTokenResponse();
		assertFalse(MicroTripApplication.hasLoginedUser());
	}

	@Test
	public void notUploadedAlbumKeepsItsPhotosAndCover() throws Exception {
		SerializeDataHelper data = SerializeDataHelper.getInstance();
		// The album has only a local id and a count of "0"; storing the photos below raises the
		// count.
		TripAlbum album = new TripAlbum();
		album.setLocalTripAlbumId("local-1");
		album.setPhotoNum("0");
		data.insertNotuploadTripAlbum(album);
		// Picked gallery items become TripPhotos pointing at local files; the two images are 40x30
		// and 20x50.
		ArrayList<TripPhoto> photos = data.changePhotoItemToTripPhoto(new ArrayList<PhotoItem>(Arrays.asList(
				new PhotoItem(1, image("a.png", 40, 30, 0)), new PhotoItem(2, image("b.png", 20, 50, 0)))));
		data.insertNotuploadTripPhotos(album, photos);
		// The second photo becomes the cover: its local uri is stored as the album's cover path,
		// and only that photo is flagged isParentAlbumCover.
		data.updataNotuploadTripPhotoListCover(album, photos.get(1));

		TripAlbum stored = data.getNotuploadTripAlbumList().get(0);
		// The count went from "0" to "2" when the two photos were inserted.
		assertEquals("2", stored.getPhotoNum());
		assertEquals(photos.get(1).getLocalUri(), stored.getLocalCoverFilePath());
		ArrayList<TripPhoto> read = data.getNotuploadTripPhotoList(album);
		assertEquals(2, read.size());
		assertFalse(read.get(0).isParentAlbumCover());
		assertTrue(read.get(1).isParentAlbumCover());
		assertTrue(read.get(0).isNeedUpload());
		// undated photos keep the picked order; the size is read from the file
		assertEquals(20, read.get(1).getWidth());
		assertEquals(50, read.get(1).getHeigh());
		// Both steps are needed: deleting the album empties the album list, and clearing the photo
		// list makes its lookup return null rather than an empty list.
		data.deleteNotuploadTripAlbum(album);
		data.clearNotuploadTripPhotoList(album);
		assertTrue(data.getNotuploadTripAlbumList().isEmpty());
		assertNull(data.getNotuploadTripPhotoList(album));
	}

	@Test
	public void ownAlbumListMergesWithTheServerList() {
		SerializeDataHelper data = SerializeDataHelper.getInstance();
		// The own-album calls run with LOGIN saved as the current login.
		data.saveAccessTokenResponse(parse(new AccessTokenResponse(), LOGIN));
		// The local list holds "11", edited locally with needChangeDesc set; "12", which the
		// server no longer lists; and an album with no server id, which album() gives the local id
		// "local-9".
		TripAlbum edited = album("11", "本地标题", "6");
		edited.setNeedChangeDesc(true);
		edited.setCoverUrl("http://h/files/old.png");
		TripAlbum gone = album("12", "已删除", "1");
		TripAlbum unsent = album("", "未上传", "1");
		data.saveOwnTripAlbumList(new ArrayList<TripAlbum>(Arrays.asList(edited, gone, unsent)));
		// The server sends a new "13" and its own title and count for "11".
		ArrayList<TripAlbum> merged = data.mergeOwnTripAlbumList(new ArrayList<TripAlbum>(Arrays.asList(
				album("13", "新的", "3"), album("11", "服务器标题", "4"))));

		// Trace: "13" comes first in server order; "11" keeps the local title, count "6", cover
		// and flag because needChangeDesc is set; "12" is dropped; the unsent album is kept at the
		// end, giving 3.
		assertEquals(3, merged.size());
		assertEquals("13", merged.get(0).getTripAlbumId());
		TripAlbum m = merged.get(1);
		assertEquals("本地标题", m.getTitle());
		assertEquals("6", m.getPhotoNum());
		assertEquals("http://h/files/old.png", m.getCoverUrl());
		assertTrue(m.isNeedChangeDesc());
		assertEquals("未上传", merged.get(2).getTitle());
		// The merge also stores its result as the own-album list.
		assertEquals(3, data.getOwnTripAlbumList().size());
	}

	/** Photos still waiting for upload outlive a server list that has none yet. */
	@Test
	public void pendingPhotosOutliveAnEmptyServerList() {
		SerializeDataHelper data = SerializeDataHelper.getInstance();
		data.saveAccessTokenResponse(parse(new AccessTokenResponse(), LOGIN));
		TripAlbum own = album("11", "本地标题", "1");
		TripPhoto pending = new TripPhoto();
		pending.setNeedUpload(true);
		data.saveOwnTripPhotoList(own, new ArrayList<TripPhoto>(Arrays.asList(pending)));
		// Merging with an empty server list keeps the photo that still needs upload, and the
		// stored copy keeps the flag.
		assertEquals(1, data.mergeOwnTripPhotoList(own, new ArrayList<TripPhoto>()).size());
		assertTrue(data.getOwnTripPhotoList(own).get(0).isNeedUpload());
	}

	@Test
	public void uploadBodyHoldsFieldsFileAndCrc() throws Exception {
		// i*31 cut to a byte gives a varying pattern, so shifted or lost data would change both
		// the compared bytes and the CRC.
		byte[] file = new byte[70000];
		for (int i = 0; i < file.length; i++) {
			file[i] = (byte) (i * 31);
		}
		QNInputStreamAt isa = QNInputStreamAt.fromInputStream(MicroTripApplication.getContext(), new ByteArrayInputStream(file));
		CRC32 crc = new CRC32();
		crc.update(file);
		// The stream's crc32 must equal java.util.zip.CRC32 over the same bytes.
		assertEquals(crc.getValue(), isa.crc32());
		QNMultipartEntity entity = new QNMultipartEntity();
		entity.addField("x:albumid", "1010");
		entity.addField("crc32", String.valueOf(isa.crc32()));
		entity.addFile("file", null, "mtmp_1_2_index", isa);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		byte[] body = out.toByteArray();
		// The declared content length must equal the number of bytes actually written.
		assertEquals(body.length, entity.getContentLength());
		// ISO-8859-1 maps each byte to exactly one char, so indexes into the text are byte offsets
		// into the body.
		String text = new String(body, "ISO-8859-1");
		// The boundary is whatever follows "boundary=" in the Content-Type header.
		String boundary = entity.getContentType().getValue().replaceFirst(".*boundary=", "");
		// A field part is its name header, a blank line, the value, CRLF, and then the next
		// boundary.
		assertTrue(text.contains("name=\"x:albumid\"\r\n\r\n1010\r\n--" + boundary));
		assertTrue(text.contains("name=\"crc32\"\r\n\r\n" + crc.getValue() + "\r\n"));
		int start = text.indexOf("filename=\"mtmp_1_2_index\"");
		// The file data starts after the first blank line following the filename header; +4 skips
		// "\r\n\r\n".
		start = text.indexOf("\r\n\r\n", start) + 4;
		assertArrayEquals(file, Arrays.copyOfRange(body, start, start + file.length));
		assertTrue(text.endsWith("\r\n--" + boundary + "--\r\n"));
		// Only the closing delimiter, "\r\n--" + boundary + "--\r\n" (boundary length plus 8
		// bytes), may follow the file data.
		assertEquals(body.length, start + file.length + boundary.length() + 8);
		isa.close();
	}

	private static TripAlbum album(String id, String title, String photoNum) {
		TripAlbum a = new TripAlbum();
		a.setTripAlbumId(id);
		// An album without a server id gets the local id "local-9"; a server id doubles as the
		// local id.
		a.setLocalTripAlbumId(id.length() > 0 ? id : "local-9");
		a.setTitle(title);
		a.setPhotoNum(photoNum);
		// The cover is set to an empty string rather than left unset.
		a.setCoverUrl("");
		return a;
	}
}
