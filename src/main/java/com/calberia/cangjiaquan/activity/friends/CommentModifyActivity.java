/*
 * Edits one text value and submits it, either a friend's remark or a circle's name depending on
 * the edit_circle_extra flag. The current value arrives in name_extra and fills the field. Submit
 * sends a GET request to the matching API, and a successful reply closes the screen. A remark edit
 * returns RESULT_OK to the caller, and a circle edit broadcasts a refresh to CircleFragment.
 */
package com.calberia.cangjiaquan.activity.friends;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.fragment.CircleFragment;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

/**
 * 修改备注
 */
public class CommentModifyActivity extends BaseFragmengActivity implements View.OnClickListener,RequestCompleteListener<BaseEntity>{

    private ImageView mBackImg;
    private TextView mTitleTv;
    private TextView mSubmitTv;
    private EditText mNameEdit;
    private ImageView mClearImg;
    private String mName;
    private String mFriendId;
    /**
     * Read from the same id_extra as mFriendId. mIsEditCircle decides which of the two is sent
     * with the request.
     */
    private String mCircleId;
    private static final String TAG = "CommentModifyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_modify);
        init();

    }

    private void init() {
        mBackImg = (ImageView) findViewById(R.id.left_img);
        mBackImg.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText("修改备注");
        mSubmitTv = (TextView) findViewById(R.id.right_tv);
        mSubmitTv.setText("提交");
        mSubmitTv.setVisibility(View.VISIBLE);
        mSubmitTv.setTextColor(Color.parseColor("#e85357"));
        mNameEdit = (EditText) findViewById(R.id.name_edit);
        mClearImg = (ImageView) findViewById(R.id.clear_img);
        // Widens the clear button's touch area by the given amount, so the small icon is easier to
        // hit.
        CommonUtils.enlargeTouchArea(mClearImg,50);
        initData();
        initEvents();
    }

    private boolean mIsEditCircle= false;

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mName = intent.getStringExtra("name_extra");
            mFriendId = intent.getStringExtra("id_extra");
            // Defaults to false, so a caller that omits the flag gets remark editing.
            mIsEditCircle = intent.getBooleanExtra("edit_circle_extra",false);
            mCircleId = intent.getStringExtra("id_extra");

            mNameEdit.setText(mName);
            // Puts the cursor after the prefilled name so the user can append to it or delete from
            // its end. This relies on name_extra being present.
            mNameEdit.setSelection(mName.length());
            if (mIsEditCircle) {
                mTitleTv.setText("修改藏圈名称");
                mNameEdit.setHint("请您输入藏圈名称");
            } else {
                mNameEdit.setHint("请您输入备注信息");
            }
        }
    }

    private void initEvents() {
        mBackImg.setOnClickListener(this);
        mSubmitTv.setOnClickListener(this);
        mClearImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_img:
                finish();
                break;
            case R.id.right_tv:
                handleSubmit();
                break;
            case R.id.clear_img:
                mNameEdit.setText("");
                break;

            default:
                break;
        }

    }

    private void handleSubmit() {
        String name = mNameEdit.getText().toString();
        // Empty input is refused with a toast, and no request is sent in either mode.
        if (CommonUtils.isNull(name)) {
            ToastUtils.displayToast(this,"请输入备注");
        } else {
            // The circle flag selects both the parameter builder and the API id. That same API id
            // later decides, in onRequestCompleteListener, which success path runs.
            if (mIsEditCircle) {
                AjaxParams params = ParamsUtils.getCircleEditParams(mCircleId,name);
                RequestUtils requestUtils = new RequestUtils(this, this,
                        Api.API_CIRCLE_EDIT, params, RequestMethod.GET);
                requestUtils.getData();
            } else {
                AjaxParams params = ParamsUtils.getFriendCommentModifyParams(name, mFriendId);
                RequestUtils requestUtils = new RequestUtils(this, this,
                        Api.API_FRIEND_COMMENT_MODIFY, params, RequestMethod.GET);
                requestUtils.getData();
            }
        }
    }



    @Override
    public void onRequestCompleteListener(BaseEntity result, int whichRequest) {
        // Any Response counts as success here. Its contents are not checked beyond its type.
        if (result != null && result instanceof Response) {
            switch (whichRequest) {
                case Api.API_FRIEND_COMMENT_MODIFY:
                    handleModifyBack();
                    break;
                case Api.API_CIRCLE_EDIT:
                    // The circle list screen learns of the rename through the broadcast, not
                    // through an activity result.
                    finish();
                    CommonUtils.sendRefreshDataBroadcast(CommentModifyActivity.this, CircleFragment.class.getSimpleName());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
        switch (whichRequest) {
            case Api.API_CIRCLE_EDIT:
            case Api.API_FRIEND_COMMENT_MODIFY:
                // Both request types show the server's message as given on failure, and the screen
                // stays open so the user can retry.
                ToastUtils.displayToast(this,strMsg);
                break;
            default:
                break;
        }
    }



    private void handleModifyBack() {
        ToastUtils.displayToast(this,"修改成功");
        // The caller can check for RESULT_OK to know the remark was changed before reloading its
        // data.
        setResult(RESULT_OK);
        finish();
    }
}
