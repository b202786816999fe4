/*
 * Runs a customer-service chat screen: when the view is created it loads the message history into
 * a RecyclerView adapter, and then lets the user send typed text or a picked photo. Every
 * successful history load (with messages) or submit stores the server's session id in the static
 * sessionId, so later requests continue that session, even from a new instance in the same
 * process. Sent messages are rebuilt from the server's reply and appended to the adapter, and an
 * automatic reply may follow once per instance. Photo picking goes through the TakePhotoFragment
 * callbacks, and takeSuccess hands the result to sendImages.
 */
package cn.sylatec.library.feedback.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylatec.library.feedback.FeedbackStore;
import cn.sylatec.library.feedback.R;
import cn.sylatec.library.feedback.adapter.FeedbackAdapter;
import cn.sylatec.library.feedback.model.FeedbackDetail;
import cn.sylatec.library.feedback.model.FeedbackResult;
import cn.sylatec.library.feedback.network.FeedbackRepository;
import cn.sylatec.library.feedback.util.FeedbackUtils;
import cn.sylatec.library.feedback.util.PhotoPicker;
import cn.sylatec.library.feedback.util.RequestParams;

import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class FeedbackFragment extends TakePhotoFragment {
    /**
     * fromUser is stored as the sender on every message this fragment builds from a submit result.
     */
    private static int fromUser = 1;
    private static int fromService = 2;
    /**
     * Content-type codes passed to buildFeedbackParams: contentTypeText for typed sends and
     * contentTypeImage for photo sends.
     */
    private static int contentTypeText = 1;
    private static int contentTypeImage = 2;

    /**
     * Static, so every instance shares it; 0 means no session is known yet, and it is overwritten
     * by the server's id after a non-empty history load or a successful submit.
     */
    private static long sessionId = 0;

    RecyclerView messageList;
    ImageView pickImageButton;
    EditText inputEditText;
    TextView sendButton;

    /**
     * 客服欢迎语。对外公开的key，供外部页面传递欢迎语
     */
    public static String customerWelcomeKey = "key_customer_welcome";
    private FeedbackAdapter adapter;
    private PhotoPicker photoPicker;
    /**
     * Captured in onViewCreated and read later by the history callback to find the welcome text.
     */
    private Bundle arguments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        messageList = (RecyclerView) view.findViewById(R.id.message_list);
        pickImageButton = (ImageView) view.findViewById(R.id.pick_image);
        inputEditText = (EditText) view.findViewById(R.id.input);
        sendButton = (TextView) view.findViewById(R.id.send);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter must be attached before loadHistory runs, because its callback appends
        // straight to the adapter.
        arguments = getArguments();
        photoPicker = new PhotoPicker();
        pickImageButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FeedbackAdapter(getContext());
        messageList.setAdapter(adapter);

        loadHistory();
    }

    private void loadHistory() {
        // The session id goes out as its decimal text here, so 0 is sent as "0", unlike the
        // submits, which send "" for 0; errors are silently ignored.
        FeedbackRepository.loadDetail(getContext(), "", String.valueOf(sessionId), new Subscriber<FeedbackDetail>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(FeedbackDetail feedbackDetail) {
                handleDetail(feedbackDetail);
            }

            private void handleDetail(FeedbackDetail feedbackDetail) {
                if (feedbackDetail != null && feedbackDetail.isSuccess()) {
                    List<FeedbackDetail.DataBean> beans = feedbackDetail.getData();
                    // A welcome text from the arguments is appended after the server's messages.
                    // That makes the list non-empty, so the default-greeting branch below can only
                    // run when no welcome text was passed.
                    if (arguments != null && !TextUtils.isEmpty(arguments.getString(customerWelcomeKey))) {
                        FeedbackDetail.DataBean bean = FeedbackUtils.createMessage(arguments.getString(customerWelcomeKey));
                        if (beans == null) {
                            beans = new ArrayList<>();
                        }
                        beans.add(bean);
                    }
                    if (beans == null || beans.size() == 0) {
                        // With no messages, a default greeting is shown only while
                        // FeedbackStore.dirty is set, and sessionId is left unchanged.
                        if (FeedbackStore.dirty) {
                            FeedbackDetail.DataBean bean = FeedbackUtils.createMessage(getContext()
                                    .getResources().getString(R.string.default_greeting));
                            List<FeedbackDetail.DataBean> beans2 = new ArrayList<>();
                            beans2.add(bean);

                            adapter.addMessages(beans2);
                            // The scroll is posted so that it runs after the adapter change has
                            // been laid out and the last index exists.
                            messageList.post(new Runnable() {
                                @Override
                                public void run() {
                                    messageList.scrollToPosition(adapter.getItemCount() - 1);
                                }
                            });
                        }
                    } else {
                        // The session id is taken only when messages came back.
                        sessionId = feedbackDetail.getSessionId();

                        adapter.addMessages(beans);
                        messageList.post(new Runnable() {
                            @Override
                            public void run() {
                                messageList.scrollToPosition(adapter.getItemCount() - 1);
                            }
                        });
                    }
                } else if (feedbackDetail != null) {
                    // A failed response shows the server's message, while a null response shows
                    // nothing.
                    Toast.makeText(getContext(), feedbackDetail.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.send) {
                String question = inputEditText.getText().toString();
                // Only a zero-length input is rejected, so text made only of spaces is still sent.
                if (TextUtils.isEmpty(question)) {
                    Toast.makeText(getContext(), R.string.empty_content, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Disabled to block a second submit while one is in flight; both onCompleted and
                // onError turn it back on.
                sendButton.setClickable(false);
                // A sessionId of 0 is sent as an empty string, so the first message starts a new
                // session; after it succeeds, the id the server returned is used.
                Map<String, Object> params = RequestParams
                        .buildFeedbackParams("", question, "", "",
                                sessionId == 0 ? "" : String.valueOf(sessionId),
                                contentTypeText, "");
                FeedbackRepository.submit(getContext(), params, new Subscriber<FeedbackResult>() {
                    @Override
                    public void onCompleted() {
                        sendButton.setClickable(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        sendButton.setClickable(true);
                        // Also reached when handling the answer throws. The user may have left
                        // the screen by then, and a throw here would crash the app.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), R.string.send_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(FeedbackResult feedbackResult) {
                        handleResult(feedbackResult);
                    }

                    private void handleResult(FeedbackResult result) {
                        if (result != null && result.isSuccess()) {
                            sessionId = result.getSessionId();
                            // The bubble shows the content, type and time the server echoed back,
                            // not the raw input text.
                            FeedbackDetail.DataBean bean = new FeedbackDetail.DataBean();
                            bean.setFrom(fromUser);
                            bean.setContent(result.getContent());
                            bean.setType(result.getInfoType());
                            bean.setTime(result.getTime());

                            adapter.addMessage(bean);
                            messageList.scrollToPosition(adapter.getItemCount() - 1);
                            // The input is cleared only on success, so the text stays for a retry
                            // after a failure.
                            inputEditText.setText("");

                            // The auto reply is added once per fragment instance, and only while
                            // FeedbackStore.finished is true.
                            if (FeedbackStore.finished && !welcomeShown) {
                                showWelcomeMessage();
                            }
                        } else if (result != null) {
                            Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            if (view.getId() == R.id.pick_image) {
                pickPhoto();
            }
        }
    };

    /**
     * An instance field, so a new fragment can show the auto reply again.
     */
    private boolean welcomeShown;
    private void showWelcomeMessage() {
        welcomeShown = true;
        FeedbackDetail.DataBean bean = FeedbackUtils.createMessage(getResources().getString(R.string.auto_reply));
        adapter.addMessage(bean);
        messageList.scrollToPosition(adapter.getItemCount() - 1);
    }

    public void pickPhoto() {
        // The picked result comes back asynchronously through takeSuccess, takeFail or takeCancel.
        photoPicker.pickPhoto(getTakePhoto(), 1);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Only success triggers a send; cancel and failure just run the parent behaviour.
        sendImages(result.getImages());
    }

    /**
     * Uses only the first image's compressed path, so the images list must hold at least one
     * entry.
     */
    private void sendImages(ArrayList<TImage> images) {
        Map<String, Object> params = RequestParams
                .buildFeedbackParams("", "", "", "",
                        sessionId == 0 ? "" : String.valueOf(sessionId),
                        contentTypeImage,
                        images.get(0).getCompressPath());
        // Unlike a text send, nothing is disabled here, and a failure shows only a toast.
        FeedbackRepository.submitWithPic(getContext(), params, new Subscriber<FeedbackResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.send_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(FeedbackResult feedbackResult) {
                handleResult(feedbackResult);
            }

            private void handleResult(FeedbackResult result) {
                if (result != null && result.isSuccess()) {
                    sessionId = result.getSessionId();
                    FeedbackDetail.DataBean bean = new FeedbackDetail.DataBean();
                    bean.setFrom(fromUser);
                    bean.setContent(result.getContent());
                    bean.setType(result.getInfoType());
                    bean.setTime(result.getTime());

                    adapter.addMessage(bean);
                    messageList.scrollToPosition(adapter.getItemCount() - 1);

                    if (FeedbackStore.finished && !welcomeShown) {
                        showWelcomeMessage();
                    }
                } else if (result != null) {
                    Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
