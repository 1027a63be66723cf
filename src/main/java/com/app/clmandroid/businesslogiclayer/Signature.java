package com.app.clmandroid.businesslogiclayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.clmandroid.domain.Person;
import com.app.clmandroid.ui.MainClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Signature pad: records finger strokes and saves them, as Base64 PNG text, to the file that
 * CheckInBLL sends with the check-in or check-out of mainClass.checkInPerson.
 */
public class Signature extends View {

	private Path path = new Path();
	private Paint paint = new Paint();

	public Signature(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			path.moveTo(event.getX(), event.getY());
		} else {
			path.lineTo(event.getX(), event.getY());
		}
		invalidate();
		return true;
	}

	public void clear() {
		path.reset();
		invalidate();
	}

	/**
	 * Writes the drawing of v to CLM_SignFiles/CLM_SignFiles[eventId][checkType]/[personId][eventId].txt
	 * on external storage. Returns false when saved, true when the file could not be written.
	 */
	public boolean save(View v, String checkType) {
		Person person = ((MainClass) getContext().getApplicationContext()).checkInPerson;
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		File dir = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/CLM_SignFiles/CLM_SignFiles" + person.getEventID() + checkType + "/");
		dir.mkdirs();
		try {
			FileWriter writer = new FileWriter(new File(dir, person.getPersonID() + "" + person.getEventID() + ".txt"));
			writer.write(Base64.encodeBytes(png.toByteArray()));
			writer.close();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return true;
		}
	}
}
