/*
 * Covers adding a comment to an order and viewing one, with Robolectric against the StandIn server
 * and the customer logged in by setUp. addPhoto walks the whole image path: the choice sheet, a
 * gallery result pointing at a temporary copy of a placeholder PNG, then a real CropActivity whose
 * result goes back to the comment screen. Results are checked on the server through StandIn.call,
 * on the order screens that started the comment, and in the texts and star drawables of the view
 * screen.
 */
package com.mibezo.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mibezo.c.R;
import com.mibezo.c.StandIn;
import com.mibezo.c.lib.globalcachelib.LocalCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Commenting on an order (CommentAddActivity) and viewing the comment (CommentViewActivity). */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {
	@Before
	public void setUp() throws Exception {
		StandIn.start();
		StandIn.loginAs("13800000001", "123456");
	}

	/**
	 * Opens the comment screen for an order id directly, without going through order details.
	 */
	static CommentAddActivity commentAdd(String orderId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentAddActivity.class).putExtra("order_id", orderId);
		return Robolectric.buildActivity(CommentAddActivity.class, i).setup().get();
	}

	/** A photo picked from the gallery for slot 0, cropped by CropActivity. */
	static void addPhoto(CommentAddActivity add) throws Exception {
		// Slot pic0 opens a sheet; its select button starts a gallery pick for a result.
		add.findViewById(R.id.pic0).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.select).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// createTempFile already creates the file, so the copy needs REPLACE_EXISTING or it would
		// throw; the picked image is then handed back as a file URI.
		File picked = File.createTempFile("picked", ".png");
		Files.copy(Paths.get("stubs/server/placeholder.png"), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
		// The crop intent is run through a real CropActivity; its result names a file in the data
		// extra that must be non-empty before the result is passed on with the same result code.
		CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
		assertTrue(new File(shadowOf(cropper).getResultIntent().getStringExtra("data")).length() > 0);
		shadowOf(add).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// Waits until pic0 holds a drawable, since the cropped image is shown after the result is
		// received.
		StandIn.idleUntil(() -> ((ImageView) add.findViewById(R.id.pic0)).getDrawable() != null);
	}

	@Test
	public void starsTextAndAPhotoReachTheServerAndTheOrderShowsItsComment() throws Exception {
		// Starts from the order list so that row's status can be checked once the comment is done.
		OrderActivity list = OrderJobsTest.orders();
		OrderDetailsActivity detail = OrderJobsTest.open(list, "5006");
		detail.findViewById(R.id.add_judge).performClick();
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		CommentAddActivity add = Robolectric.buildActivity(CommentAddActivity.class, started.intent).setup().get();

		// Each star view is named by its value, so serve_level4 gives the 4 that the server must
		// store.
		add.findViewById(R.id.serve_level4).performClick();
		add.findViewById(R.id.serve_attitude5).performClick();
		add.findViewById(R.id.pace_environment3).performClick();
		add.findViewById(R.id.photo_true_layout).performClick();
		((TextView) add.findViewById(R.id.comment)).setText("手法不错");
		// The counter shows characters left: the four-character text leaves 496, so the limit is
		// 500.
		assertEquals("496字", ((TextView) add.findViewById(R.id.text_limit)).getText().toString());
		addPhoto(add);
		add.findViewById(R.id.rl_comment_add).performClick();
		StandIn.idleUntil(add::isFinishing);

		JsonObject c = StandIn.call("GET", "/customers/1001/orders/5006/comments", LocalCache.getGlobalToken().token, null);
		assertEquals("4", c.get("star_service").getAsString());
		assertEquals("5", c.get("star_attitude").getAsString());
		assertEquals("3", c.get("star_environment").getAsString());
		assertEquals("1", c.get("is_real_avatar").getAsString());
		assertEquals("手法不错", c.get("comment_content").getAsString());
		assertEquals(1, c.getAsJsonArray("comment_album").size());

		// Replays the comment screen's result code to order details, which then shows the
		// check-comment bar, while the list row reads as commented.
		shadowOf(detail).receiveResult(started.intent, shadowOf(add).getResultCode(), null);
		StandIn.idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_layout_for_check_judge).getVisibility());
		assertEquals("已评价", OrderJobsTest.text(OrderJobsTest.row(list, "5006"), R.id.status));
	}

	@Test
	public void aRowWithoutStarsIsNamedAndTheServersRefusalShows() {
		// Order 5001 already has a comment, so once every local check passes the server refuses
		// it.
		CommentAddActivity add = commentAdd("5001"); // already commented
		// The checks run in order: service stars, then place stars, then the photo-real choice;
		// attitude is rated first, so its own message never shows.
		add.findViewById(R.id.serve_attitude2).performClick();
		add.findViewById(R.id.rl_comment_add).performClick();
		assertEquals("服务水平尚未评星", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.serve_level2).performClick();
		add.findViewById(R.id.rl_comment_add).performClick();
		assertEquals("服务场所尚未评星", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.pace_environment2).performClick();
		add.findViewById(R.id.rl_comment_add).performClick();
		assertEquals("技师照片是否真实尚未选择！", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.photo_false_layout).performClick();
		add.findViewById(R.id.rl_comment_add).performClick();
		StandIn.idle();
		assertEquals("该订单已评价", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	/**
	 * Returns the resource id the star's drawable was built from, which tells a lit star from a
	 * gray one.
	 */
	static int star(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theCommentOfAnOrderShowsItsStarsTextAndPhoto() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentViewActivity.class).putExtra("order_id", "5001");
		CommentViewActivity view = Robolectric.buildActivity(CommentViewActivity.class, i).setup().get();
		StandIn.idle();
		assertEquals("小明", ((TextView) view.findViewById(R.id.name)).getText().toString());
		assertEquals("很放松，环境也好。", ((TextView) view.findViewById(R.id.expandable_text)).getText().toString());
		assertEquals(R.drawable.middle_star, star(view, R.id.serve_level5)); // service 5
		assertEquals(R.drawable.middle_star, star(view, R.id.serve_attitude4)); // attitude 4
		assertEquals(R.drawable.middle_star_gray, star(view, R.id.serve_attitude5));
		assertEquals("真实", ((TextView) view.findViewById(R.id.is_real_avatar)).getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.ll_comment_pic).getVisibility());
		// The second photo slot is INVISIBLE, keeping its space, rather than GONE.
		assertEquals(View.INVISIBLE, view.findViewById(R.id.pic1).getVisibility());
	}
}
