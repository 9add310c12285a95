/*
 * Generates a four-character captcha and draws it into a 200 by 80 bitmap. The single shared
 * instance keeps the code from the most recent createBitmap() call, so getCode() returns null
 * until the first call and a new value after each later one.
 */
package com.dalvofen.controller.weight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Picture captcha: createBitmap() picks new random characters and draws them, slightly rotated
 * and shifted, over noise lines; getCode() returns the characters last drawn.
 */
public class Code {

	/**
	 * The alphabet has 31 symbols: the digits 2 to 9 and the lowercase letters without i, l and o.
	 */
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyz".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 200;
	private static final int HEIGHT = 80;
	private static final int LINE_COUNT = 6;
	private static final int FONT_SIZE = 48;

	/**
	 * Created lazily and shared by all callers, so every caller of getCode() sees the code drawn
	 * by whichever caller last called createBitmap().
	 */
	private static Code instance;

	/**
	 * One SecureRandom picks the characters, offsets, angles, colours and line ends.
	 */
	private final Random random = new SecureRandom();
	private String code;

	public static synchronized Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	private Code() {
	}

	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		paint.setFakeBoldText(true);
		// Splitting 200 px into 5 gives 40 px slots. In the loop below, x starts at 20 + i*40 plus
		// 0 to 19, so character 3 lands between 140 and 159. The baseline y is 40 + 16 + (0 to 19)
		// - 10, which is 46 to 65.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			float x = step / 2 + i * step + random.nextInt(step / 2);
			float y = HEIGHT / 2 + FONT_SIZE / 3 + random.nextInt(HEIGHT / 4) - HEIGHT / 8;
			canvas.save();
			// Each character turns by -20 to 19 degrees around its own baseline point.
			// save/restore limits the turn to that one character.
			canvas.rotate(random.nextInt(40) - 20, x, y);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
			canvas.restore();
		}
		paint.setStrokeWidth(2);
		// The lines are drawn after the text, so they cross the characters.
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	private int randomColor() {
		// Channels stay below 180, so every colour stays darker than the white background.
		return Color.rgb(random.nextInt(180), random.nextInt(180), random.nextInt(180));
	}
}
