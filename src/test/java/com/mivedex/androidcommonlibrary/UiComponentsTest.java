/*
 * Robolectric tests, with native graphics, for the library's UI helpers. They cover keyboard show
 * and hide delayed on the main looper, a date picker fragment that reports one chosen date and
 * survives a process restart, and image views that size themselves from a drawable's ratio. They
 * also cover drawables that clip a bitmap or text to a shape, seek bars that draw text over their
 * thumb, and view animations looked up by mode. The helpers measure, countInk, TextCanvas and
 * layOut turn views and drawings into numbers and strings for the assertions. restoreInNewProcess
 * is public and static so other tests can reuse its save, clear and rebuild step.
 */
package com.mivedex.androidcommonlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.mivedex.androidcommonlibrary.animation.AnimationUtil;
import com.mivedex.androidcommonlibrary.animation.AnimationUtil.AnimationMode;
import com.mivedex.androidcommonlibrary.ui.KeyboardUtil;
import com.mivedex.androidcommonlibrary.uicomponent.DatePickerFragment;
import com.mivedex.androidcommonlibrary.uicomponent.ScaledImageButtonHorizontal;
import com.mivedex.androidcommonlibrary.uicomponent.ScaledImageButtonVertical;
import com.mivedex.androidcommonlibrary.uicomponent.ScaledImageViewHorizontal;
import com.mivedex.androidcommonlibrary.uicomponent.ScaledImageViewVertical;
import com.mivedex.androidcommonlibrary.uicomponent.ShapedBitmapDrawable;
import com.mivedex.androidcommonlibrary.uicomponent.ShapedTextDrawable;
import com.mivedex.androidcommonlibrary.uicomponent.Text2LinesThumbSeekBar;
import com.mivedex.androidcommonlibrary.uicomponent.TextThumbSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** Keyboard, date picker, scaled images, shaped drawables, seek bars, animations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiComponentsTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void keyboardShowsAndHidesAfterTheDelay() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		EditText field = new EditText(activity);
		activity.setContentView(field);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The show is posted 300 ms ahead: after 200 ms the keyboard is still hidden, and after
		// 400 ms in all it is visible. The hide, delayed 100 ms, has run within the next 200 ms
		// idle.
		KeyboardUtil.showKeyboard(activity, field, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(shadowOf(imm).isSoftInputVisible());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(shadowOf(imm).isSoftInputVisible());
		KeyboardUtil.hideKeyboard(activity, field, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void datePickerGivesOneDatePerOpening() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		final List<String> dates = new ArrayList<String>();
		DatePickerFragment.DatePickerFragmentListener listener = new DatePickerFragment.DatePickerFragmentListener() {
			@Override
			public void onDatePickerFragmentDateSet(int identifier, GregorianCalendar chosenDate) {
				// Calendar.MONTH is printed as stored, zero-based, so January shows as 0.
				dates.add(identifier + ":" + chosenDate.get(Calendar.YEAR) + "-" + chosenDate.get(Calendar.MONTH) + "-"
						+ chosenDate.get(Calendar.DAY_OF_MONTH));
			}
		};
		// GregorianCalendar months are zero-based, so month 5 is June; the identifier 7 comes back
		// to the listener unchanged.
		DatePickerFragment.newInstance(7, new GregorianCalendar(2020, 5, 17), listener)
				.show(activity.getSupportFragmentManager(), DatePickerFragment.TAG);
		activity.getSupportFragmentManager().executePendingTransactions();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(17, dialog.getDatePicker().getDayOfMonth());
		// The second positive click must not report again, so the list holds exactly one entry,
		// with month 0 and day 2.
		dialog.updateDate(2021, 0, 2);
		dialog.onClick(dialog, DatePickerDialog.BUTTON_POSITIVE);
		dialog.onClick(dialog, DatePickerDialog.BUTTON_POSITIVE);
		assertEquals("[7:2021-0-2]", dates.toString());
	}

	/**
	 * The host's part when it ends the process behind a paused app and later restores the
	 * activity: the state is saved, the new process starts with the given static fields unset,
	 * and the activity is built from the saved state.
	 */
	public static <T extends FragmentActivity> T restoreInNewProcess(ActivityController<T> controller, Class<?> owner,
			String... staticFields) throws Exception {
		Bundle state = new Bundle();
		// Saving happens between pause and stop, the same order the activity lifecycle takes
		// before a stopped app's process is ended.
		controller.pause().saveInstanceState(state).stop();
		for (String name : staticFields) {
			// getDeclaredField looks only at owner itself, so each name must be declared there or
			// NoSuchFieldException is thrown; null goes in as the receiver because the fields are
			// static.
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) controller.get().getClass();
		// setup(state) runs create through resume with the saved bundle, so fragments that were
		// showing are rebuilt from it.
		return Robolectric.buildActivity(type).setup(state).get();
	}

	@Test
	public void datePickerRestoredInANewProcessShowsItsDate() throws Exception {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		DatePickerFragment.newInstance(7, new GregorianCalendar(2020, 5, 17), null)
				.show(controller.get().getSupportFragmentManager(), DatePickerFragment.TAG);
		controller.get().getSupportFragmentManager().executePendingTransactions();
		// Clearing mCallback leaves the rebuilt dialog with no listener from the earlier instance.
		restoreInNewProcess(controller, DatePickerFragment.class, "mCallback");
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(2020, dialog.getDatePicker().getYear());
		assertEquals(17, dialog.getDatePicker().getDayOfMonth());
		// the listener of the ended process is gone; the date goes nowhere
		dialog.onClick(dialog, DatePickerDialog.BUTTON_POSITIVE);
	}

	static int[] measure(View view, int widthSpec, int heightSpec) {
		// measure must run before getMeasuredWidth and getMeasuredHeight give meaningful values.
		view.measure(widthSpec, heightSpec);
		return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
	}

	@Test
	public void scaledImagesKeepTheDrawablesRatio() {
		// A 200 by 50 bitmap has a 4 to 1 ratio, which both loops below scale.
		BitmapDrawable wide = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
		int exactly100 = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
		int atMost1000 = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
		ImageView[] horizontal = {new ScaledImageButtonHorizontal(context), new ScaledImageViewHorizontal(context)};
		// The horizontal views take the exact height and derive the width: 100 * 200 / 50 = 400,
		// which fits within the AT_MOST 1000 limit.
		for (ImageView view : horizontal) {
			view.setImageDrawable(wide);
			// height drives: 100 high gives 400 wide
			assertArrayEquals(new int[] {400, 100}, measure(view, atMost1000, exactly100));
		}
		ImageView[] vertical = {new ScaledImageButtonVertical(context), new ScaledImageViewVertical(context)};
		// The vertical views take the exact width and derive the height: 100 * 50 / 200 = 25.
		for (ImageView view : vertical) {
			view.setImageDrawable(wide);
			// width drives: 100 wide gives 25 high
			assertArrayEquals(new int[] {100, 25}, measure(view, exactly100, atMost1000));
		}
	}

	@Test
	public void shapedBitmapAndTextDrawablesDrawTheirShape() {
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// 160 is the baseline density, so the 40 pixel bitmap is not rescaled when drawn.
		red.setDensity(160);
		ShapedBitmapDrawable circle = new ShapedBitmapDrawable(red, ShapedBitmapDrawable.Shape.CIRCLE, 0, 0, 2, 0, 0,
				Color.BLUE, null, false);
		// 44 is the 40 pixel bitmap plus 2 on each side, which the blue pixel at (22, 1) fills.
		assertEquals(44, circle.getIntrinsicWidth());
		Bitmap out = Bitmap.createBitmap(44, 44, Bitmap.Config.ARGB_8888);
		circle.setBounds(0, 0, 44, 44);
		circle.draw(new Canvas(out));
		// The centre shows the bitmap, the top edge shows the blue band, and the corner at (1, 1)
		// lies outside the circle and stays fully transparent.
		assertEquals(Color.RED, out.getPixel(22, 22));
		assertEquals(Color.BLUE, out.getPixel(22, 1));
		assertEquals(0, Color.alpha(out.getPixel(1, 1)));
		// An index past the listed shapes gives OVAL here, while 50 gives RECT.
		assertEquals(ShapedBitmapDrawable.Shape.OVAL, ShapedBitmapDrawable.Shape.parseIndex(999));
		assertEquals(ShapedBitmapDrawable.Shape.RECT, ShapedBitmapDrawable.Shape.parseIndex(50));

		ShapedTextDrawable text = new ShapedTextDrawable(context, "REC", 0, Color.BLACK, 1, ShapedTextDrawable.Shape.RECT,
				0, 0, 0, 0, 0, Color.BLACK, null, false);
		text.setBounds(0, 0, 100, 60);
		// a text size of 0 fits the text to the width
		Paint paint = new Paint();
		paint.setTextSize(text.getTextSize());
		// The fitted size makes "REC" 100 pixels wide, give or take 1, the width of the bounds.
		assertEquals(100, paint.measureText("REC"), 1);
		Bitmap drawn = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		text.draw(new Canvas(drawn));
		assertTrue(countInk(drawn) > 0);
	}

	@Test
	public void textVignetteKeepsTheTextColourDarkenedTowardTheEdges() {
		Bitmap[] drawn = new Bitmap[2];
		// The loop draws the same text twice, first without and then with the vignette.
		for (int vignette = 0; vignette < 2; vignette++) {
			ShapedTextDrawable text = new ShapedTextDrawable(context, "Hi", 0, Color.RED, 4, ShapedTextDrawable.Shape.OVAL,
					0, 0, 0, 0, 0, Color.BLACK, null, vignette == 1);
			text.setBounds(0, 0, 100, 60);
			drawn[vignette] = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
			text.draw(new Canvas(drawn[vignette]));
		}
		// The vignette changes only the colour, not which pixels get painted, so both drawings
		// have the same ink count.
		assertEquals(countInk(drawn[0]), countInk(drawn[1]));
		// the middle keeps the colour; the edge is darker
		int middle = drawn[1].getPixel(30, 25), edge = drawn[1].getPixel(9, 2);
		assertEquals(Color.RED, middle);
		// The edge pixel stays opaque but its red channel falls below 200, so it is darkened
		// rather than faded.
		assertEquals(255, Color.alpha(edge));
		assertTrue(Color.red(edge) < 200);
	}

	static int countInk(Bitmap bitmap) {
		// Any pixel with alpha above 0 counts as ink, whatever its colour.
		int ink = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				ink += Color.alpha(bitmap.getPixel(x, y)) > 0 ? 1 : 0;
			}
		}
		return ink;
	}

	/** A canvas that notes where text is drawn. */
	static class TextCanvas extends Canvas {
		final List<String> texts = new ArrayList<String>();

		TextCanvas() {
			super(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text + "@" + (int) x + "," + (int) y);
		}
	}

	/**
	 * Max 100 makes progress a percentage, and zero padding leaves the 300 pixel width as the only
	 * input to the thumb position.
	 */
	static void layOut(SeekBar bar, int progress) {
		bar.setMax(100);
		bar.setProgress(progress);
		bar.setPadding(0, 0, 0, 0);
		bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 300, 40);
	}

	@Test
	public void seekBarsDrawTheirThumbTextAtTheProgress() {
		Paint paint = new Paint();
		paint.setTextSize(10);
		int width = (int) paint.measureText("50%");
		TextThumbSeekBar bar = new TextThumbSeekBar(context);
		layOut(bar, 50);
		bar.setThumbWidth(20);
		bar.setTextPaint(paint);
		bar.setOverlayText("50%");
		bar.setTextOffsetY(4);
		TextCanvas canvas = new TextCanvas();
		bar.draw(canvas);
		// The thumb's left edge is progress 0.5 times the track, which is 300 minus the 20 pixel
		// thumb plus twice the thumb offset. The text is then centred in the thumb by adding (20 -
		// width) / 2. The y of 24 is the 20 seen below with offset 0, plus the offset of 4.
		int coords = (int) (0.5f * (300 - 20 + bar.getThumbOffset() * 2));
		assertEquals("[50%@" + (coords + (20 - width) / 2) + ",24]", canvas.texts.toString());

		Text2LinesThumbSeekBar two = new Text2LinesThumbSeekBar(context);
		layOut(two, 0);
		two.setThumbWidth(20);
		two.setTextPaint(paint, paint);
		// An empty second line makes the two-line bar draw nothing at all, not even the first
		// line.
		two.setOverlayText("0%", "");
		TextCanvas none = new TextCanvas();
		two.draw(none);
		assertTrue(none.texts.isEmpty());
		two.setOverlayText("0%", "min");
		// With offsets 0 and 12, the first line lands at y 20 and the second at y 12.
		two.setTextOffsetY(0, 12);
		TextCanvas lines = new TextCanvas();
		two.draw(lines);
		assertEquals(2, lines.texts.size());
		assertTrue(lines.texts.get(0).endsWith(",20"));
		assertTrue(lines.texts.get(1).startsWith("min@") && lines.texts.get(1).endsWith(",12"));
	}

	@Test
	public void seekBarsBuiltFromCodeHaveThePlatformTrackAndThumb() {
		// Both the one-argument constructor and the one given null attributes still get the
		// platform thumb and track drawables.
		for (SeekBar bar : new SeekBar[] {new TextThumbSeekBar(context), new Text2LinesThumbSeekBar(context, null)}) {
			assertNotNull(bar.getThumb());
			assertNotNull(bar.getProgressDrawable());
		}
	}

	@Test
	public void viewAnimationsAndTheirReverses() {
		assertEquals(AnimationMode.SLIDE_RIGHT, AnimationUtil.getReversedAnimationMode(AnimationMode.SLIDE_LEFT));
		assertEquals(AnimationMode.ROTATE3D_VERTICAL_BACK, AnimationUtil.getReversedAnimationMode(AnimationMode.ROTATE3D_VERTICAL_FORWARD));
		assertEquals(AnimationMode.SCALE_IN, AnimationUtil.getReversedAnimationMode(AnimationMode.SCALE_OUT));
		assertNull(AnimationUtil.getInAnimation(AnimationMode.NONE));
		assertTrue(AnimationUtil.getInAnimation(AnimationMode.SLIDE_UP) instanceof TranslateAnimation);
		// FADE_SEQUENCE's in animation starts 200 ms late, while FADE_CROSS starts at once.
		Animation delayed = AnimationUtil.getInAnimation(AnimationMode.FADE_SEQUENCE);
		assertEquals(200, delayed.getStartOffset());
		assertEquals(0, AnimationUtil.getInAnimation(AnimationMode.FADE_CROSS).getStartOffset());
		assertTrue(AnimationUtil.getOutAnimation(AnimationMode.SCALE_IN) instanceof AlphaAnimation);
		assertEquals(500, AnimationUtil.getOutAnimation(AnimationMode.FADE_CROSS, 500).getDuration());
		AnimationUtil.getOutAnimation(AnimationMode.FADE_CROSS, 200);

		Animation in = AnimationUtil.getInAnimation(AnimationMode.ROTATE3D_HORIZONTAL_FORWARD);
		// Each call builds a new Animation, so two views never share one instance.
		assertNotSame(in, AnimationUtil.getInAnimation(AnimationMode.ROTATE3D_HORIZONTAL_FORWARD));
		assertEquals(200, in.getStartOffset());
		Animation out = AnimationUtil.getOutAnimation(AnimationMode.ROTATE3D_HORIZONTAL_FORWARD);
		assertEquals(0, out.getStartOffset());
		// Fill-after keeps the outgoing view at its final transform once the animation ends.
		assertTrue(out.getFillAfter());
	}
}
