/*
 * Collects a cardholder name and card number, checks that both are non-empty after trimming, and
 * submits them with the signed-in user's id through mEngine.bindBankCard. The server's status code
 * picks which toast is shown. On 200 the screen sets result code 200 and closes, so the screen
 * that opened it can react. The name field rejects any insertion containing characters from the
 * emoji ranges below. setListener relies on initView having already assigned the view fields.
 */
package com.telrazo.asking.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrazo.asking.R;
import com.telrazo.asking.model.ResponseModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindBankCardActivity extends BaseActivity
{

	ImageView mIVBack;
	TextView mTVTitle;
	EditText mETName;
	EditText mETCardNum;
	TextView mTVSub;

	@Override
	protected void initView(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_bindbankcard);
		mIVBack = getViewById(R.id.back);
		mTVTitle = getViewById(R.id.title);
		mTVTitle.setText("绑定银行卡");
		mETName = getViewById(R.id.bindbnk_edt_name);
		mETCardNum = getViewById(R.id.bindbnk_edt_num);
		mTVSub = getViewById(R.id.bindbnk_tv_sub);

		mETName.setFilters(emojiFilters);
	}

	@Override
	protected void setListener()
	{
		mIVBack.setOnClickListener(this);
		mTVSub.setOnClickListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState)
	{

	}

	/**
	 * Rejects an edit as a whole. If any matching character appears in the inserted text,
	 * returning "" drops the entire insertion, while returning null keeps it unchanged. For
	 * example, pasting "ab" followed by an emoji inserts nothing at all.
	 */
	private InputFilter emojiFilter = new InputFilter()
	{
		// The first two alternatives match surrogate pairs covering U+1F000 to U+1F3FF and U+1F400
		// to U+1F7FF. The third matches the single-char range U+2600 to U+27FF.
		Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find())
			{
				return "";
			}
			return null;
		}
	};
	/**
	 * Must stay below emojiFilter, because a Java field initializer cannot read a later field by
	 * its simple name.
	 */
	public InputFilter[] emojiFilters = { emojiFilter };

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bindbnk_tv_sub:
			String name = mETName.getText().toString().trim();
			String num = mETCardNum.getText().toString().trim();
			// Whitespace-only input trims to an empty string and is rejected here, before any
			// request is sent.
			if(name==null || name.equals(""))
			{
				showToast("持卡人不能为空");
				return;
			}
			if(num==null || num.equals(""))
			{
				showToast("卡号不能为空");
				return;
			}
			mEngine.bindBankCard(userModel.getId(), name, num).enqueue(new Callback<ResponseModel<String>>()
			{
				@Override
				public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response)
				{
					ResponseModel<String> r = response.body();
					// Codes 341, 342 and 343 each get their own message. Every other non-200 code
					// falls through to the generic failure toast.
					if(r.getS_status()==200)
					{
						// Set before finish() so the calling activity receives result code 200.
						setResult(200);
						showToast("绑定成功");
						finish();
					}
					else if(r.getS_status()==341)
					{
						showToast("银行卡号不正确");
					}
					else if(r.getS_status()==342)
					{
						showToast("暂不支持该行转账");
					}
					else if(r.getS_status()==343)
					{
						showToast("该银行卡已被绑定");
					}
					else
					{
						showToast("绑定失败");
					}
				}
				
				@Override
				public void onFailure(Call<ResponseModel<String>> call, Throwable t)
				{
					// When no response arrives at all, the shared network-error toast is shown
					// instead of a status-specific message.
					showNetErrToast();
				}
			});
			break;
		
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

}
