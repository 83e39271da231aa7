/*
 * Shows the dialog_fun_not_open layout in the TranDialog style with no title. getView, run from
 * onCreate, inflates it and makes the closeBtn area dismiss the dialog; CloseListener dismisses
 * the same way on any view it is attached to.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.custom.kb.Carcam.R;

public class NoFunDialog extends Dialog  {

	private Context context;
	private View view;

	private RelativeLayout closeBtn;

	public NoFunDialog(Context context) {
		super(context, R.style.TranDialog);
		this.context = context;
	}


	private View getView() {
		view = View.inflate(context, R.layout.dialog_fun_not_open, null);
		closeBtn=(RelativeLayout)view.findViewById(R.id.closeBtn);
		// The listener is set during creation, so closeBtn responds only once the dialog has been
		// shown.
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getView());
	}


	/**
	 * 实现dialog点击关闭的监听
	 */
	class CloseListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			NoFunDialog.this.dismiss();
		}
	}
}
