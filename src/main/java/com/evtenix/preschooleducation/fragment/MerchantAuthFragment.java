/*
 * Shows a merchant's authentication record. Once the view is inflated, initViews looks up the
 * fields, wires two click handlers and fetches the record, with a progress indicator shown while
 * the request runs. On success the parsed bean is stored in authInfo, and bindAuthInfo copies it
 * into the text and image views. The contract handler reads the same authInfo, so before the
 * response arrives, or if it never does, tapping the contract shows a toast instead of opening the
 * web view.
 */
package com.evtenix.preschooleducation.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.BaseActivity;
import com.evtenix.preschooleducation.activity.CreditRatingDescriptionActivity;
import com.evtenix.preschooleducation.activity.WebViewActivity;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.MerchantAuthInfoBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;

public class MerchantAuthFragment extends BaseFragment {
    /**
     * Host activity, cast in onAttach, so attaching to anything that is not a BaseActivity throws.
     * It is the context for intents, image loading and dp conversion.
     */
    private BaseActivity activity;

    private TextView nameText;
    private TextView businessLicenseTypeText;
    private ImageView businessLicenseImage;
    private TextView natureText;
    private TextView creditRatingText;
    private TextView createTimeText;
    private TextView legalNameText;
    private TextView legalMobileText;
    private ImageView idFrontImage;
    private ImageView idBackImage;
    private TextView contractText;
    private View creditRatingLayout;

    /**
     * Null until the request succeeds. Only the success callback writes it; bindAuthInfo and the
     * contract click handler read it.
     */
    private MerchantAuthInfoBean authInfo;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_merchant_auth, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        nameText = view.findViewById(R.id.name);
        businessLicenseTypeText = view.findViewById(R.id.businessLicenseType);
        businessLicenseImage = view.findViewById(R.id.businessLicenseImage);
        natureText = view.findViewById(R.id.nature);
        creditRatingText = view.findViewById(R.id.creditRating);
        TextView priceText = view.findViewById(R.id.price);
        createTimeText = view.findViewById(R.id.createTime);
        legalNameText = view.findViewById(R.id.legalName);
        legalMobileText = view.findViewById(R.id.legalMobile);
        idFrontImage = view.findViewById(R.id.idFrontImage);
        idBackImage = view.findViewById(R.id.idBackImage);
        contractText = view.findViewById(R.id.contract);
        creditRatingLayout = view.findViewById(R.id.creditRatingLayout);

        // Opens the contract URL in WebViewActivity, passing a fixed title and the URL as the
        // "title" and "url" extras. With no record yet, or a record without a contract URL, it
        // only shows a toast.
        contractText.setOnClickListener(v -> {
            if (authInfo != null && authInfo.electronic_contract != null) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", "电子合同");
                intent.putExtra("url", authInfo.electronic_contract);
                startActivitySafely(intent);
            } else {
                ToastUtil.showToast("暂无电子合同哦!");
            }
        });

        creditRatingLayout.setOnClickListener(v -> startActivityOfClass(CreditRatingDescriptionActivity.class));

        // Called last so every view field is already assigned before the response can reach
        // bindAuthInfo.
        loadAuthInfo();
    }

    /**
     * Progress is shown when the request starts and hidden when it is done, whether or not it
     * succeeded. Errors are not handled here, so on failure the views keep their layout content
     * and authInfo stays null.
     */
    private void loadAuthInfo() {
        JsonObjectCallback<MerchantAuthInfoBean> callback = new JsonObjectCallback<MerchantAuthInfoBean>(MerchantAuthInfoBean.class) {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void onSuccessParsed(MerchantAuthInfoBean result) {
                authInfo = result;
                bindAuthInfo();
            }
        };
        HttpUtil.get("/api.php/merchant/authinfo", callback);
    }

    /**
     * Leaves every view unchanged while authInfo is null. Each image gets corners of 8 dp
     * converted to pixels for the screen density, e.g. 24 px at a density of 3.
     */
    private void bindAuthInfo() {
        if (authInfo != null) {
            nameText.setText(authInfo.name);
            businessLicenseTypeText.setText(authInfo.business_license_type);
            ViewHolder.loadRoundedImage(activity, businessLicenseImage, authInfo.business_license, DensityUtil.dpToPx(activity, 8.0F), 0);
            // Only ids 1, 2 and 3 have a label; any other id leaves the nature text as it was.
            if (authInfo.nature_type_id == 1) {
                natureText.setText("服务机构");
            } else if (authInfo.nature_type_id == 2) {
                natureText.setText("园所");
            } else if (authInfo.nature_type_id == 3) {
                natureText.setText("个人");
            }
            // Appends the level suffix to the rating, so a rating of 3 shows as "3级".
            creditRatingText.setText(authInfo.credit_rating + "级");
            createTimeText.setText(authInfo.create_time);
            legalNameText.setText(authInfo.legal_name);
            legalMobileText.setText(authInfo.legal_mobile);
            ViewHolder.loadRoundedImage(activity, idFrontImage, authInfo.id_front, DensityUtil.dpToPx(activity, 8.0F), 0);
            ViewHolder.loadRoundedImage(activity, idBackImage, authInfo.id_back, DensityUtil.dpToPx(activity, 8.0F), 0);
        }
    }

    /**
     * Empty, so this fragment leaves the status bar as the host set it.
     */
    @Override
    public void initImmersionBar() {
    }
}
