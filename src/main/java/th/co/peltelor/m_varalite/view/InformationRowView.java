/*
 * Shows one row with a title and a count by inflating a row layout into this LinearLayout. Each
 * constructor stores the context and then calls initLayout, so both TextView fields are set before
 * setTitleAndTotal runs.
 */
package th.co.peltelor.m_varalite.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import th.co.peltelor.m_varalite.R;

public class InformationRowView extends LinearLayout {
	private final Context context;
	private LayoutInflater inflater;
	private LinearLayout mainLayout;
	
	private TextView titleTextView;
	private TextView totalTextView;
	
	public InformationRowView(Context context) {
		super(context);
		
		this.context = context;
		
		this.initLayout();
	}

	public InformationRowView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		
		this.initLayout();
	}

	public InformationRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		
		this.initLayout();
	}

	private void initLayout() {
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as parent but attachToRoot false sizes the row from this view, and
		// the addView below then makes it this view's only child.
		this.mainLayout = (LinearLayout) this.inflater.inflate(R.layout.row_main_information, this, false);
		
		this.addView(this.mainLayout);
		
		this.titleTextView = (TextView) this.mainLayout.findViewById(R.id.titleTextView);
		this.totalTextView = (TextView) this.mainLayout.findViewById(R.id.totalTextView);
	}

	/**
	 * String.format's %d renders a null total as "null" rather than throwing.
	 */
	public void setTitleAndTotal(String title, Integer total, boolean useBold) {
		// A total of 3 gives "3" followed by a space and the fixed suffix.
		String totalString = String.format("%d เรื่อง", total);
		this.titleTextView.setText(title);
		this.totalTextView.setText(totalString);
		
		// Bold is only ever applied; passing false later keeps an earlier bold typeface, since
		// nothing resets it.
		if (useBold) {
			this.titleTextView.setTypeface(null, Typeface.BOLD);
			this.totalTextView.setTypeface(null, Typeface.BOLD);
		}
	}

}
