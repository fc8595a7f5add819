/*
 * Static Android UI helpers. One shows a ProgressDialog with a custom inflated layout and message
 * text. The other lays out lines in a TextView, each led by an inline image built with
 * TextHelper.buildImageTag.
 */
package cn.pp.creditpayment.ui;

import android.app.ProgressDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.pp.creditpayment.global.Tools;

/**
 * 对话框帮助器。
 *
 */
public class DialogHelper {
	
	/**
	 * A null dialog is ignored. A dialog that is already showing is dismissed and shown again so
	 * that its content is rebuilt.
	 */
	public static void showLoadingDialog(ProgressDialog dialog, String str) {
		if (null != dialog) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// show() runs before setContentView, so the custom view replaces the layout
			// ProgressDialog builds when it is first shown.
			dialog.show();

			View view = LayoutInflater.from(dialog.getContext()).inflate(Tools.getResource(dialog.getContext(), "pp_loading_process_dialog_anim", 2), null);
			//设置自定义的背景
			view.setBackgroundDrawable(dialog.getContext().getResources().getDrawable(Tools.getResource(dialog.getContext(), "pp_hints", 4)));
			
			// The message goes into the inflated layout's text view; str is shown as given.
			TextView text = (TextView) view.findViewById(Tools.getResource(dialog.getContext(), "pp_process_dialog_text", 1));
			text.setText(str);
			
			//设置自定义的进度条
            dialog.setContentView(view);
		}
	}
	
	
	/**
	 * 统一设置 textview 图文混排的逻辑（将多行 转化为文本）
	 * 
	 * @param textview
	 * @param lines
	 * @param drawableId
	 * @param image_getter
	 */
	public static void setTextWithImages(TextView  textview, String[] lines,
			int drawableId, Html.ImageGetter image_getter) {
		textview.setText(TextHelper.joinLines(lines));
		// An empty array leaves the joined text, which is "". One line gets an image and no
		// newline. With several lines, for example {"a","b"}, the result is [img]a\n[img]b\n,
		// ending in a newline.
		if (lines.length == 0) {
			
		}else if (lines.length == 1) {
			textview.setText(TextHelper.buildImageTag(drawableId, image_getter));
			textview.append(lines[0]);
		}else {
			for (int j = 0; j < lines.length; j++) {
				if (j == 0) {
					textview.setText(TextHelper.buildImageTag(drawableId, image_getter));
				}else{
					textview.append(TextHelper.buildImageTag(drawableId, image_getter));
				}				
				textview.append( lines[j] + "\n" );
			}
		}
			
	}
}
