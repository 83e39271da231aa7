/*
 * A message dialog that shows errorMsg and picks its buttons from an integer type fixed at
 * construction. The constructors only store the context, message, type and click listener.
 * onCreate later inflates the layout through getView, which fills the message, chooses which
 * buttons show and wires their clicks. The button fields stay null until that first creation, so
 * the getters and the setBtn methods work only after show() or create(). A setBtn call then
 * replaces whatever click action getView gave that button.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.kb.Carcam.R;

public class ErrorDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private View view;
	private TextView tv_1;
	private TextView tv_2;
	private Button btn_1;
	private Button btn_2;
	private Button btn_3;
	private LinearLayout dialog_container;
	private RelativeLayout rl_loging;
	private String errorMsg;
	/**
	 * Defaults to 0, so the one- and two-argument constructors get the single close-button layout.
	 */
	private int type = 0;
	/**
	 * The click action for btn_1 under type 1 and for btn_3 under type 3; it stays null with the
	 * one- and two-argument constructors.
	 */
	private View.OnClickListener listener;

	/**
	 * Uses the platform's default dialog theme instead of TranDialog and leaves errorMsg null.
	 */
	public ErrorDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ErrorDialog(Context context, String errorMsg) {
		super(context, R.style.TranDialog);
		this.context = context;
		this.errorMsg = errorMsg;
	}

	public ErrorDialog(Context context, String errorMsg,int type){
		super(context, R.style.TranDialog);
		this.context = context;
		this.errorMsg = errorMsg;
		this.type = type;
		// With no caller listener, btn_1 under type 1 and btn_3 under type 3 both just close the
		// dialog.
		this.listener = new CloseListener();
	}

		/**
		 * A null listener here leaves btn_1 under type 1, or btn_3 under type 3, visible but with
		 * no click action.
		 */
		public ErrorDialog(Context context, String errorMsg,int type,View.OnClickListener listener){
		super(context, R.style.TranDialog);
		this.context = context;
		this.errorMsg = errorMsg;
		this.type = type;
		this.listener = listener;
	}

	/**
	 * flag is not read; the type field picks the layout. Type 0 shows btn_3 to close, 1 shows
	 * btn_1 running the caller's listener and btn_2 to close, 2 shows no buttons, and 3 shows
	 * btn_3 running the caller's listener, which closes the dialog when the constructor took none.
	 * Any other type gives no button any listener.
	 */
	private View getView(int flag, String errorMsg) {
		view = View.inflate(context, R.layout.dialog_sendmessage, null);
		tv_1 = (TextView) view.findViewById(R.id.dialog_login_tv_1);
		tv_2 = (TextView) view.findViewById(R.id.dialog_login_tv_2);
		btn_1 = (Button) view.findViewById(R.id.dialog_btn_1);
		btn_2 = (Button) view.findViewById(R.id.dialog_btn_2);
		btn_3 = (Button) view.findViewById(R.id.dialog_btn_3);

		dialog_container = (LinearLayout) view.findViewById(R.id.ll_login_dialog_all_container);
		rl_loging = (RelativeLayout) view.findViewById(R.id.rl_logining_container);
		// INVISIBLE keeps the progress area's space in the layout while it is hidden; only tv_1
		// carries text.
		rl_loging.setVisibility(View.INVISIBLE);
		dialog_container.setVisibility(View.VISIBLE);
			tv_1.setVisibility(View.VISIBLE);
			tv_2.setVisibility(View.GONE);

		if (type ==0){
			setDismissListener();
			btn_1.setVisibility(View.GONE);
			btn_2.setVisibility(View.GONE);
			btn_3.setVisibility(View.VISIBLE);
			tv_1.setText(errorMsg);
		}else if (type ==1){

			btn_1.setVisibility(View.VISIBLE);
			btn_1.setOnClickListener(listener);
			btn_2.setVisibility(View.VISIBLE);
			// btn_2 gets its own CloseListener, so under type 1 it closes whatever listener holds.
			btn_2.setOnClickListener(new CloseListener());
			btn_3.setVisibility(View.GONE);
			tv_1.setText(errorMsg);
		}
		else if (type ==2){
			setDismissListener();
			btn_1.setVisibility(View.GONE);
			btn_2.setVisibility(View.GONE);
			btn_3.setVisibility(View.GONE);
			tv_1.setText(errorMsg);
		}
		else if (type ==3){
			// All three buttons are first set to close; btn_3 is then given listener just below.
			setDismissListener();
			btn_1.setVisibility(View.GONE);
			btn_2.setVisibility(View.GONE);
			btn_3.setVisibility(View.VISIBLE);
			btn_3.setOnClickListener(listener);
			tv_1.setText(errorMsg);
		}

		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflation happens here on first creation, which is when the button fields stop being
		// null.
		setContentView(getView(1, errorMsg));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_btn_1:
			case R.id.dialog_btn_2:
			case R.id.dialog_btn_3:
				dismiss();
				break;
			default:
				break;
		}
	}



	/**
	 * 实现dialog点击关闭的监听
	 */
	public void setDismissListener(){
		// Each button gets a fresh CloseListener. The buttons must already be inflated, so outside
		// getView this works only after creation.
		btn_1.setOnClickListener(new CloseListener());
		btn_2.setOnClickListener(new CloseListener());
		btn_3.setOnClickListener(new CloseListener());
	}
	class CloseListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			ErrorDialog.this.dismiss();
		}
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public Button getBtn_1() {
		return btn_1;
	}

	public Button getBtn_2() {
		return btn_2;
	}

	public Button getBtn_3() {
		return btn_3;
	}
	
	/**
	 * The wrapper dismisses before it calls onClick, so the caller's handler runs with the dialog
	 * already closing. A null onClick leaves the button's current action in place.
	 */
	public ErrorDialog setBtn1Listener(final View.OnClickListener onClick) {
		if (onClick == null)
			return this;
		btn_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onClick.onClick(v);
			}
		});
		return this;
	}
	/**
	 * Same wrapping as setBtn1Listener, applied to btn_2.
	 */
	public ErrorDialog setBtn2Listener(final View.OnClickListener onClick) {
		if (onClick == null)
			return this;
		btn_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onClick.onClick(v);
			}
		});
		return this;
	}
	/**
	 * Same wrapping as setBtn1Listener, applied to btn_3.
	 */
	public ErrorDialog setBtn3Listener(final View.OnClickListener onClick) {
		if (onClick == null)
			return this;
		btn_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onClick.onClick(v);
			}
		});
		return this;
	}



}
