package shadow;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plain stand-in for the platform's PDF renderer, which Robolectric (the host) does not have: a
 * shadow of PdfRenderer that reads the page count and each page's MediaBox size from the file
 * and draws every page as a plain white page of that size. It is registered for every
 * Robolectric run through robolectric.properties.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

	private static final Pattern OBJECT = Pattern.compile("obj(.*?)endobj", Pattern.DOTALL);
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");
	private static final Pattern MEDIA_BOX = Pattern.compile(
			"/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

	@RealObject
	private PdfRenderer realRenderer;
	private final List<int[]> pageSizes = new ArrayList<int[]>();

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		InputStream stream = new ParcelFileDescriptor.AutoCloseInputStream(input);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = stream.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		stream.close();
		String text = bytes.toString("ISO-8859-1");
		if (!text.startsWith("%PDF")) {
			throw new IOException("not a PDF file");
		}
		int[] documentSize = mediaBox(text, new int[] { 612, 792 });
		Matcher object = OBJECT.matcher(text);
		while (object.find()) {
			if (PAGE.matcher(object.group(1)).find()) {
				pageSizes.add(mediaBox(object.group(1), documentSize));
			}
		}
	}

	private static int[] mediaBox(String text, int[] fallback) {
		Matcher box = MEDIA_BOX.matcher(text);
		if (!box.find()) {
			return fallback;
		}
		return new int[] {
				Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
				Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2))) };
	}

	@Implementation
	protected int getPageCount() {
		return pageSizes.size();
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
				ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
	}

	/**
	 * The body is empty: the platform's close releases the document and throws if a page is still
	 * open, while this does neither.
	 */
	@Implementation
	protected void close() {
	}

	@Implements(PdfRenderer.Page.class)
	public static class ShadowPage {

		private int[] size;

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
			ShadowPdfRenderer shadowRenderer = Shadow.extract(renderer);
			size = shadowRenderer.pageSizes.get(index);
		}

		@Implementation
		protected int getWidth() {
			return size[0];
		}

		@Implementation
		protected int getHeight() {
			return size[1];
		}

		@Implementation
		protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
			// Unlike the platform, which draws the page's content inside destClip through
			// transform, this only fills the whole bitmap with white and ignores the other three
			// arguments.
			destination.eraseColor(Color.WHITE);
		}

		@Implementation
		protected void close() {
		}
	}
}
