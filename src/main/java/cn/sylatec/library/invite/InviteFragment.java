/*
 * Runs an invite page: when the activity is created it picks a share image by the host app's
 * package name, reads an app sid from the arguments and requests invite data through Retrofit. A
 * usable answer hides the placeholder, shows the scrolling content, binds the user and invite text
 * after keyword substitution and HTML parsing, and fills shareParams for the chat and moments
 * share buttons. Any other outcome hides the progress bar and shows a load-failed message in the
 * placeholder. The share buttons act only once shareParams holds a non-empty URL.
 */
package cn.sylatec.library.invite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylatec.library.invite.api.InviteApiFactory;
import cn.sylatec.library.invite.model.InviteModel;
import cn.sylatec.library.share.ShareManager;
import cn.sylatec.library.share.api.ShareParams;
import cn.sylatec.library.share.api.wx.MomentsShare;
import cn.sylatec.library.share.api.wx.WechatShare;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteFragment extends Fragment {

    private TextView nameView;
    private TextView subInfoView;
    private TextView inviteInfoView;

    /**
     * 请求成功并有数据时隐藏，数据为空或请求失败时保持显示
     */
    private LinearLayout placeholderLayout;
    private ProgressBar progressBar;
    private TextView messageView;
    private ScrollView contentScroll;

    /**
     * Created in onActivityCreated and given its title, text, image and URL only after a usable
     * invite response.
     */
    private ShareParams shareParams;
    private String shareImageUrl = "";

    /**
     * Static, and replaced only when arguments are present, so without arguments it keeps the
     * value from any earlier instance.
     */
    public static String appSid = "";

    public static InviteFragment newInstance() {
        return new InviteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        nameView = (TextView) view.findViewById(R.id.name);
        subInfoView = (TextView) view.findViewById(R.id.sub_info);
        inviteInfoView = (TextView) view.findViewById(R.id.invite_info);
        nameView.setText("");
        TextView shareWechatView = (TextView) view.findViewById(R.id.share_wechat);
        TextView shareMomentsView = (TextView) view.findViewById(R.id.share_moments);
        placeholderLayout = (LinearLayout) view.findViewById(R.id.placeholder);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        messageView = (TextView) view.findViewById(R.id.message);
        contentScroll = (ScrollView) view.findViewById(R.id.content_scroll);

        // The content stays hidden until a usable response arrives; until then the placeholder
        // with its progress bar shows.
        contentScroll.setVisibility(View.GONE);

        shareWechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share clicks before the invite URL has been loaded do nothing.
                if (!TextUtils.isEmpty(shareParams.getUrl())) {
                    new WechatShare(shareParams).share();
                }
            }
        });
        shareMomentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(shareParams.getUrl())) {
                    new MomentsShare(shareParams).share();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) {
            return;
        }

        // ShareManager is set up with the activity before anything can be shared.
        ShareManager.getInstance().init(getActivity());
        String pkgName = getActivity().getPackageName();
        // A package with no matching case gets the default image, the same one as the first case.
        switch (pkgName) {
            case "cn.sylatec.idxyer":
                shareImageUrl = getString(R.string.share_image_default);
                break;
            case "cn.sylatec.medicinehelper":
                shareImageUrl = getString(R.string.share_image_medicine_helper);
                break;
            case "cn.sylatec.medtime":
                shareImageUrl = getString(R.string.share_image_medtime);
                break;
            case "cn.sylatec.inderal":
                shareImageUrl = getString(R.string.share_image_inderal);
                break;
            case "cn.sylatec.postgraduate":
                shareImageUrl = getString(R.string.share_image_postgraduate);
                break;
            default:
                shareImageUrl = getString(R.string.share_image_default);
                break;
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            appSid = arguments.getString("app_sid");
        }

        shareParams = new ShareParams(3);
        loadInvite();
    }

    private void loadInvite() {
        // The request runs asynchronously, and its result arrives on the callback below.
        InviteApiFactory.createApi(getActivity()).prepareInvite(InviteApiFactory.buildCommonParams(getActivity())).enqueue(new Callback<InviteModel>() {
            @Override
            public void onResponse(Call<InviteModel> call, Response<InviteModel> response) {
                // The user may have left the page before the answer came.
                if (getActivity() == null) {
                    return;
                }
                if (response != null && response.isSuccessful()) {
                    InviteModel inviteModel = response.body();
                    if (inviteModel != null) {

                        // Usable means a non-empty inviteUrl plus at least one non-empty text; for
                        // example, a URL with empty user_info and non-empty invite_info is still
                        // shown.
                        if (!TextUtils.isEmpty(inviteModel.inviteUrl)
                                && (!TextUtils.isEmpty(inviteModel.user_info)
                                || !TextUtils.isEmpty(inviteModel.invite_info))) {
                            placeholderLayout.setVisibility(View.GONE);
                            contentScroll.setVisibility(View.VISIBLE);
                            bindInvite(inviteModel);
                            shareParams.setTitle(inviteModel.share_title);
                            shareParams.setText(inviteModel.share_desc);
                            shareParams.setImageUrl(shareImageUrl);
                            shareParams.setUrl(inviteModel.inviteUrl);
                            shareParams.setType(3);
                        } else {
                            // Hides only the progress bar; the placeholder stays visible with the
                            // failure text.
                            showMessage(View.GONE, getString(R.string.load_failed));
                        }
                    } else {
                        showMessage(View.GONE, getString(R.string.load_failed));
                    }
                } else {
                    showMessage(View.GONE, getString(R.string.load_failed));
                }
            }

            @Override
            public void onFailure(Call<InviteModel> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                showMessage(View.GONE, getString(R.string.load_failed));
                // A network failure also shows a toast, which a bad or empty response does not.
                Toast.makeText(getActivity(), "网络错误，稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindInvite(InviteModel model) {
        String name = "";
        String subInfo = "";
        // 先替换关键字，再分割
        String user = replaceKeywords(model, model.user_info);
        String invite = replaceKeywords(model, model.invite_info);
        // The substituted text is written back into the model, so the split below works on the
        // replaced values.
        model.user_info = user;
        model.invite_info = invite;
        if (!TextUtils.isEmpty(model.user_info)) {
            // The full-width comma is checked before the ASCII one, and the split is at its first
            // occurrence; for example, "Ann，3 invites" gives name "Ann" and sub info "3 invites",
            // while text with no comma becomes the whole name and hides the sub info.
            if (model.user_info.contains("，")) {
                name = model.user_info.substring(0, model.user_info.indexOf("，"));
                subInfo = model.user_info.substring(model.user_info.indexOf("，") + 1);
            } else if (model.user_info.contains(",")) {
                name = model.user_info.substring(0, model.user_info.indexOf(","));
                subInfo = model.user_info.substring(model.user_info.indexOf(",") + 1);
            } else {
                name = model.user_info;
            }
        }

        // An empty name leaves the blank text set in onCreateView.
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(Html.fromHtml(name));
        }
        if (!TextUtils.isEmpty(subInfo)) {
            subInfoView.setText(Html.fromHtml(subInfo));
            subInfoView.setVisibility(View.VISIBLE);
        } else {
            subInfoView.setVisibility(View.GONE);
        }
        // invite_info is never null here, because replaceKeywords turns an empty or null source
        // into "".
        inviteInfoView.setText(Html.fromHtml(model.invite_info));
    }

    /**
     * Returns "" when the source is empty, and the source as it is when there is no replace list.
     */
    private String replaceKeywords(InviteModel model, String source) {
        String result = TextUtils.isEmpty(source) ? "" : source;

        if (!TextUtils.isEmpty(source) && model.replace != null && !model.replace.isEmpty()) {
            // Items are applied in list order to the running text, and every occurrence of a name
            // is replaced, so a later name can match text put in by an earlier value.
            for (InviteModel.ReplaceItem item : model.replace) {
                if (!TextUtils.isEmpty(item.name) && source.contains(item.name)) {
                    String value = item.value;
                    if (item.isHighLight) {
                        // A highlighted value is wrapped in a font tag with a space on each side,
                        // which Html.fromHtml later renders as coloured text; for example, a value
                        // "5" becomes " <font …>5</font> ".
                        value = String.format(" <font color=#fc7075>%s</font> ", value);
                    }
                    source = source.replace(item.name, value);
                }
            }
            result = source;
        }

        return result;
    }

    /**
     * Changes only the progress bar and the message text; the placeholder's visibility is left
     * unchanged.
     */
    private void showMessage(int progressVisibility, String message) {
        progressBar.setVisibility(progressVisibility);
        messageView.setText(message);
    }
}
