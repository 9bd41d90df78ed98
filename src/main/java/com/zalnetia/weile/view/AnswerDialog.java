/*
 * Shows a bottom popup quiz tied to an ad id. Construction inflates the popup and immediately
 * requests the question list, and each network reply becomes a code posted to a private Handler,
 * whose handleMessage does all view updates. Once the list is loaded, a random question is picked
 * and its answers become tappable rows. Submit sends the chosen answer id, and the reply yields
 * the positions of the correct answers, which showResult marks before the popup closes itself two
 * seconds later and hands the AnswerResult to the registered listener. Each dismissal through
 * dismissDialog posts what 809 to the caller's handler, and the popup's dismiss listener hides the
 * shadow view.
 */
package com.zalnetia.weile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.AnswerEntity;
import com.zalnetia.weile.entity.AnswerResult;
import com.zalnetia.weile.entity.AnswerResultItem;
import com.zalnetia.weile.entity.QuestionEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerDialog implements View.OnClickListener {

    /**
     * Must be an Activity, because handleMessage casts it to check isFinishing; it is also used to
     * inflate every layout here.
     */
    protected Context context;

    private LinearLayout ll_mian, ll_answer_main, ll_btn_layout;
    private LoadingDialog mLoadingDialog;
    private PopupWindow pop;
    private View view;
    private TextView tv_question;
    private View mainLayout;
    private Button btn_submit, btn_watchAd, btn_close;
    private QuestionEntity question;
    /**
     * Position of the tapped row within the current question's answer list; submit reads it to
     * pick the answer id, and showResult reads it to mark a wrong pick.
     */
    private int selectId;
    /**
     * isSelect gates submit and is cleared whenever the rows are rebuilt; isLoadSuccess turns true
     * after any load reply, success or not, and decides whether show() picks a question itself or
     * opens in the loading state.
     */
    private boolean isSelect = false, isRight = false, isLoadSuccess;
    private Handler ctx_handler;//弹窗关闭时通知调用方
    /**
     * Parsed reply of the last submit; the handler reads its check result and passes it to the
     * listener when the popup closes.
     */
    private AnswerResult result;
    private List<QuestionEntity> questionList;
    /**
     * Row positions, not answer ids, of the correct answers; they are filled from the submit reply
     * and used directly as child indices of ll_answer_main.
     */
    private List<Integer> rightAnswerIdList;
    private String adId;
    private View shadow;

    private onResultListener listener;
    /**
     * Row prefixes indexed by answer position, so addLayout can label at most eleven answers.
     */
    private String[] letters = {
            "A : ",
            "B : ",
            "C : ",
            "D : ",
            "E : ",
            "F : ",
            "G : ",
            "H : ",
            "I : ",
            "J : ",
            "K : ",
    };

    /**
     * Message codes for the private handler; the network callbacks post these so that view work
     * runs on the handler's thread.
     */
    private final int Closd_Dialog = 600;
    private final int LoadData_Success = 601;
    private final int LoadData_Fail = 602;
    private final int CommitAnswer_Success = 603;
    private final int CommitAnswer_Fail = 604;
    private final int LoadData_NOdata = 605;

    /**
     * The views must exist before the request starts, because showLoadingDialog and the reply
     * handling use them; the handler field is already set, since field initializers run before
     * this body.
     */
    public AnswerDialog(Context context, String adId, View mainLayout, View shadow, Handler ctx_handler) {
        this.context = context;
        this.ctx_handler = ctx_handler;
        this.mainLayout = mainLayout;
        this.shadow = shadow;
        initLayout(R.layout.dialog_answer);
        // Kept for the later submit request, which sends it with the question and answer ids.
        this.adId = adId;
        inquireQuestionList(adId);
    }

    /**
     * 根据数据创建选项栏
     *
     * @param answers
     */
    private void addLayout(List<AnswerEntity> answers) {
        // Rows are rebuilt from scratch, and clearing isSelect means a new question needs a fresh
        // tap before submit is accepted.
        this.ll_answer_main.removeAllViews();
        this.isSelect = false;
        for (int index = 0; index < answers.size(); index++) {
            View layout_item = LayoutInflater.from(context).inflate(R.layout.dialog_answe_item, null);
            TextView tv_answer = (TextView) layout_item.findViewById(R.id.tv_answer);
            tv_answer.setText(answers.get(index).getName());
            TextView tv_index = (TextView) layout_item.findViewById(R.id.tv_index);
            tv_index.setText(letters[index]);
            // The tag is the row's position, so the click handler can recover it as selectId and
            // compare it with the sibling rows' tags.
            layout_item.setTag(index);
            layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row's marker turns red and every other row's marker turns gray,
                    // so only one answer looks selected at a time.
                    isSelect = true;
                    int childCount = ll_answer_main.getChildCount();
                    selectId = (Integer) v.getTag();
                    for (int index = 0; index < childCount; index++) {
                        View view = ll_answer_main.getChildAt(index);
                        if (view.getTag() == v.getTag()) {
                            ImageView iv_isSelect = (ImageView) view.findViewById(R.id.iv_isSelect);
                            iv_isSelect.setImageResource(R.drawable.icon_customize_circle_red);

                        } else {
                            ImageView iv_isSelect = (ImageView) view.findViewById(R.id.iv_isSelect);
                            iv_isSelect.setImageResource(R.drawable.icon_customize_circle_gray);
                        }
                    }
                }
            });

            // Rows are added in answer order, which lets a position in the answer list double as a
            // child index.
            this.ll_answer_main.addView(layout_item);
        }
    }

    /**
     * 初始化
     *
     * @param res
     */
    private void initLayout(int res) {
        this.view = LayoutInflater.from(context).inflate(res, null);
        // Full screen width with height set by the content; focusable so the key listener below
        // receives key events.
        this.pop = new PopupWindow(view, ScreenUtil.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(false);

        // 设置弹出窗体动画效果
        pop.setAnimationStyle(R.style.ActionSheetAnimation);

        this.tv_question = (TextView) view.findViewById(R.id.tv_question);

        FrameLayout main = (FrameLayout) view.findViewById(R.id.main);
        this.ll_mian = (LinearLayout) view.findViewById(R.id.ll_mian);
        this.ll_answer_main = (LinearLayout) view.findViewById(R.id.ll_answer_main);
        this.ll_btn_layout = (LinearLayout) view.findViewById(R.id.ll_btn_layout);

        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        btn_watchAd = (Button) view.findViewById(R.id.btn_watchAd);
        btn_close = (Button) view.findViewById(R.id.btn_close);

        btn_submit.setOnClickListener(this);
        btn_watchAd.setOnClickListener(this);
        btn_close.setOnClickListener(this);

        this.mLoadingDialog = (LoadingDialog) view.findViewById(R.id.load_dialog);
        this.mLoadingDialog.setLoadText("正在加载问题...", R.color.black);

        // Run once here to prefix the layout's initial question text with the image marker.
        showRedCircle();
        main.setFocusable(true);
        main.setFocusableInTouchMode(true);
        // Any key event that reaches the root while the popup is up dismisses it directly and
        // consumes the event; this path skips dismissDialog, so no 809 message is posted to the
        // caller.
        main.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (isShowing()) {
                    pop.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Created once here; each submit reply appends its positions to it.
        rightAnswerIdList = new ArrayList();
        // Every dismissal, whatever its path, hides the shadow that show() made visible.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shadow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 提交答案
     *
     * @param questionId
     * @param answerId
     */
    private void inquireCommitAnswer(String questionId, String answerId) {
        try {
            mLoadingDialog.setLoadText("正在提交...");
            // The question area stays hidden behind the loading view until a reply arrives; the
            // handler shows it again only on success.
            showLoadingDialog();

            //根据网络请求返回的结果来改变问题显示
            HttpClient.post(ServiceUrl.getCommitAnswerUrl(), ApiRequestBuilder.buildAdQuestionRequest(adId, questionId, answerId), new HttpCallbacks.ResponseCallback() {

                @Override
                public void onError(int statusCode, String e) {
                    // An HTTP error reaches the handler as CommitAnswer_Fail, carrying the
                    // server's msg text when the body has one.
                    sendFail(CommitAnswer_Fail, e);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject o = new JSONObject(result);
                        // Only a string data field is decoded and leads to a success message; with
                        // any other shape nothing is posted and the loading view stays.
                        if (o.get("data") instanceof String) {//如果是加密字符串
                            String payOrderString = JSONReadUtils.JsonEnncryptToString(o);
                            JSONObject jObj = new JSONObject(payOrderString);
                            AnswerDialog.this.result = MyGsonUitl.fromJson(jObj.toString(), AnswerResult.class);
                            if (AnswerDialog.this.result.getAnswerList() != null) {
                                List<AnswerResultItem> answerResultList = AnswerDialog.this.result.getAnswerList();//服务器返回结果的答案列表
                                // Maps each correct answer id to its position in the current
                                // question's answer list; for example, answers with ids a, b, c
                                // and a reply naming c add position 2, and an id not in the list
                                // adds nothing.
                                for (int index = 0; index < answerResultList.size(); index++) {
                                    String answerId = answerResultList.get(index).getAnswer();//答案标识
                                    List<AnswerEntity> answerList = AnswerDialog.this.question.getAnswer();//问题中已有的答案列表
                                    for (int i = 0; i < answerList.size(); i++) {
                                        if (answerId.equals(answerList.get(i).getId())) {
                                            AnswerDialog.this.rightAnswerIdList.add(i);
                                        }
                                    }
                                }
                            }
                            // Posted even when the reply has no answer list; the handler then
                            // marks no correct rows.
                            handler.sendEmptyMessage(CommitAnswer_Success);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A decode or parse failure is posted without text, so the handler closes
                        // the popup without a toast.
                        handler.sendEmptyMessage(CommitAnswer_Fail);
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException from the request setup is only printed, and no handler message
            // follows.
            e.printStackTrace();
        }
    }

    /**
     * 拿问题列表
     *
     * @param adId
     */
    private void inquireQuestionList(String adId) {
        try {
            // The popup may not be showing yet; the loading state set here is what show() displays
            // until the reply arrives.
            showLoadingDialog();

            //根据网络请求返回的结果来改变问题显示
            HttpClient.post(ServiceUrl.getQuestionListUrl(), ApiRequestBuilder.buildAdvertRequest(adId), new HttpCallbacks.ResponseCallback() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject o = new JSONObject(result);
                        // Non-string data posts LoadData_NoData. A parse exception posts LoadData_Fail.
                        if (o.get("data") instanceof String) {//如果是加密字符串
                            String payOrderString = JSONReadUtils.JsonEnncryptToString(o);
                            JSONObject jObj = new JSONObject(payOrderString);
                            // getJSONArray throws when questionList is missing, and the catch
                            // below turns that into LoadData_Fail.
                            JSONArray questionArray = jObj.getJSONArray("questionList");
                            // An empty array leaves questionList unchanged but still posts
                            // LoadData_Success; the handler then finds no question, closes the
                            // popup and shows a toast.
                            if (questionArray != null && questionArray.length() > 0) {
                                questionList = new ArrayList<>();
                                for (int i = 0; i < questionArray.length(); i++) {
                                    JSONObject questionJSON = questionArray.getJSONObject(i);
                                    QuestionEntity question = new QuestionEntity();
                                    question.setQuestionId(questionJSON.getString("questionId"));
                                    question.setTitle(questionJSON.getString("title"));
                                    // The answer field holds the answers as JSON text inside a
                                    // string, so it is parsed a second time, and each element
                                    // becomes an AnswerEntity through Gson in server order.
                                    JSONArray answers = new JSONArray(questionJSON.getString("answer"));
                                    if (answers != null) {
                                        ArrayList<AnswerEntity> list = new ArrayList<>();
                                        for (int j = 0; j < answers.length(); j++) {
                                            AnswerEntity answer = MyGsonUitl.fromJson(answers.getJSONObject(j).toString(), AnswerEntity.class);
                                            list.add(answer);
                                        }
                                        question.setAnswer(list);
                                    }
                                    questionList.add(question);
                                }
                            }
                            handler.sendEmptyMessage(LoadData_Success);
                        } else {
                            handler.sendEmptyMessage(LoadData_NOdata);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(LoadData_Fail);
                    }
                }

                @Override
                public void onError(int statusCode, String e) {
                    sendFail(LoadData_Fail, e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts failCode for an error body: a JSON body with "msg" posts it with that text, any other
     * body posts it without a text.
     */
    private void sendFail(int failCode, String errorBody) {
        Message errorM = new Message();
        errorM.what = failCode;
        try {
            JSONObject jObj = new JSONObject(errorBody);
            if (jObj.has("msg")) {
                errorM.obj = jObj.getString("msg");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Exactly one message is posted per call, and the handler shows a toast only when obj is
        // set.
        handler.sendMessage(errorM);
    }

    /**
     * 随机问题和答案排列顺序
     */
    private QuestionEntity randomQustionAndAnswer() {
        QuestionEntity result = null;
        // Returns null when no questions are loaded.
        if (questionList != null && questionList.size() > 0) {
            //随机问题
            int qustionIndex = new Random().nextInt(questionList.size());
            result = questionList.get(qustionIndex);
            //随机答案
            List<AnswerEntity> answerList = result.getAnswer();
            if (answerList != null && !answerList.isEmpty()) {
                // Moves one randomly chosen answer to the end of the stored list, in place:
                // answers [A, B, C, D] with index 1 become [A, C, D, B]. The rows, selectId and
                // the correct positions from a later submit all follow this new order.
                int answerIndex = new Random().nextInt(answerList.size());
                // The cast relies on the loader having stored an ArrayList as the answer list.
                ArrayList<AnswerEntity> tempAnswerList = (ArrayList) answerList;
                AnswerEntity answer = tempAnswerList.get(answerIndex);
                tempAnswerList.remove(answerIndex);
                tempAnswerList.add(answer);
            }
        }
        return result;
    }

    private void setData() {
        // Does nothing unless the question has a title and an answer list, so the previous views
        // stay in place.
        if (question != null && !TextUtils.isEmpty(question.getTitle()) && question.getAnswer() != null) {
            tv_question.setText(question.getTitle());
            // Must follow setText so the marker image is prepended to the new title rather than to
            // the old text.
            showRedCircle();
            addLayout(question.getAnswer());
        }
    }

    private void showLoadingDialog() {
        // Swaps the question area for the loading indicator; INVISIBLE keeps the area's space in
        // the layout.
        if (this.mLoadingDialog != null && this.ll_mian != null) {
            this.mLoadingDialog.showDialog();
            this.ll_mian.setVisibility(View.INVISIBLE);
        }
    }

    private void showQustionLayout() {
        if (this.mLoadingDialog != null && this.ll_mian != null) {
            this.mLoadingDialog.closeDialog(true);
            this.ll_mian.setVisibility(View.VISIBLE);
        }
    }

    private void showRedCircle() {
        // Builds a one-span string whose placeholder text is drawn as the corners drawable, then
        // rebuilds the view's text as that image followed by the existing text.
        ImageSpan imgSpan = new ImageSpan(context, R.drawable.corners, ImageSpan.ALIGN_BASELINE);
        SpannableString spanString = new SpannableString("红点");
        spanString.setSpan(imgSpan, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String qustion = this.tv_question.getText().toString();
        tv_question.setText("");
        this.tv_question.append(spanString);
        this.tv_question.append(qustion);
    }

    /**
     * 显示提交结果
     *
     * @param isRight
     */
    private void showResult(boolean isRight) {
        //先隐藏iv_isSelect
        for (int index = 0; index < ll_answer_main.getChildCount(); index++) {
            // Selection markers are removed from every row, so only the result icons remain.
            View layout_item = ll_answer_main.getChildAt(index);
            ImageView iv_isSelect = (ImageView) layout_item.findViewById(R.id.iv_isSelect);
            iv_isSelect.setVisibility(View.GONE);
        }

        if (isRight) {
            this.isRight = true;
            for (int index = 0; index < rightAnswerIdList.size(); index++) {
                View layout_item = ll_answer_main.getChildAt(rightAnswerIdList.get(index));
                ImageView iv_result = (ImageView) layout_item.findViewById(R.id.iv_result);
                // Each correct position gets the ok icon.
                iv_result.setImageResource(R.drawable.icon_customize_ok);
                iv_result.setVisibility(View.VISIBLE);
            }
        } else {
            this.isRight = false;
            // On a wrong answer the chosen row gets the cross icon, and the correct rows still get
            // the ok icon, so the user sees both.
            View layout_item = ll_answer_main.getChildAt(selectId);
            ImageView iv_result = (ImageView) layout_item.findViewById(R.id.iv_result);
            iv_result.setImageResource(R.drawable.icon_customize_no);
            iv_result.setVisibility(View.VISIBLE);

            for (int index = 0; index < rightAnswerIdList.size(); index++) {
                View layout_itemYes = ll_answer_main.getChildAt(rightAnswerIdList.get(index));
                ImageView iv_resultYes = (ImageView) layout_itemYes.findViewById(R.id.iv_result);
                iv_resultYes.setImageResource(R.drawable.icon_customize_ok);
                iv_resultYes.setVisibility(View.VISIBLE);
            }
        }
        // Two seconds later Closd_Dialog closes the popup and delivers the result to the listener;
        // in the meantime the button row is replaced by the close button.
        handler.sendEmptyMessageDelayed(Closd_Dialog, 2000);
        this.ll_btn_layout.setVisibility(View.GONE);
        this.btn_close.setVisibility(View.VISIBLE);
    }

    /**
     * Bound to the looper of the thread that constructs the dialog, so all view changes caused by
     * the async replies happen here; messages that arrive after the Activity starts finishing are
     * ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!((Activity) context).isFinishing()) {
                switch (msg.what) {
                    case Closd_Dialog:
                        dismissDialog();
                        if (listener != null) {
                            listener.onResult(result);
                        }
                        break;
                    case LoadData_Success:
                        // Picks the question here too, so a popup that show() opened in its
                        // loading state is filled in place once the data arrives.
                        isLoadSuccess = true;
                        if (questionList != null && questionList.size() > 0) {//问题列表不为空就显示问题
                            question = randomQustionAndAnswer();//随机获取问题
                        }
                        if (question != null) {
                            setData();
                            showQustionLayout();
                        } else {
                            // Without a question the popup closes, if it is showing, and a toast
                            // is shown.
                            dismissDialog();
                            Toast.makeText(context, "暂无问卷!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case LoadData_Fail:
                        // Lets a later show() report the missing questions instead of loading.
                        isLoadSuccess = true;
                        if (msg.obj != null) {
                            Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        dismissDialog();
                        break;
                    case LoadData_NOdata:
                        isLoadSuccess = true;
                        dismissDialog();
                        Toast.makeText(context, "暂无问卷!", Toast.LENGTH_SHORT).show();
                        break;
                    case CommitAnswer_Success:
                        if (result != null) {
                            // A check result of 1 means correct; any other value shows the
                            // wrong-answer marks.
                            showResult(result.getCheckResult() == 1);
                            // Brings back the question area hidden by the submit loading view, now
                            // with the result icons.
                            showQustionLayout();
                        }
                        break;
                    case CommitAnswer_Fail:
                        if (msg.obj != null) {
                            Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        dismissDialog();
                        break;
                }
            }
        }
    };

    /**
     * 关闭对话框
     */
    public void dismissDialog() {
        // Does nothing when the popup is not showing, so each shown popup sends the 809 message at
        // most once through this method.
        if (pop != null && pop.isShowing()) {
            if (ctx_handler != null) {
                Message msg = new Message();
                msg.what = 809;
                ctx_handler.sendMessage(msg);
            }
            pop.dismiss();
        }
    }

    public boolean isShowing() {
        return pop != null && pop.isShowing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (isSelect) {
                    // selectId indexes the same reordered answer list that the rows were built
                    // from.
                    inquireCommitAnswer(question.getQuestionId(), question.getAnswer().get(selectId).getId());
                } else {
                    Toast.makeText(context, "您还未选择您的答案!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_close:
                dismissDialog();
                break;
            case R.id.btn_watchAd:
                // Watching the ad and closing both only dismiss the popup here.
                dismissDialog();
                break;
        }
    }

    /**
     * The listener receives the submit result only on the timed close after showResult, not on
     * other dismissals.
     */
    public void setOnResultListener(onResultListener listener) {
        this.listener = listener;
    }

    /**
     * 显示对话框
     */
    public void show() {
        // Ignored when the popup is already showing or no anchor view was given.
        if (this.pop != null && !this.pop.isShowing() && !(this.mainLayout == null)) {
            // After a reply, each show picks a fresh random question; before one arrives, the
            // popup opens in its loading state and the handler fills it in later.
            if (isLoadSuccess) {
                if (questionList != null && questionList.size() > 0) {//问题列表不为空就显示问题
                    question = randomQustionAndAnswer();//随机获取问题
                }

                if (question != null) {
                    setData();
                    showQustionLayout();
                    // The shadow appears with the popup and is hidden again by the dismiss
                    // listener.
                    shadow.setVisibility(View.VISIBLE);
                    this.pop.showAtLocation(this.mainLayout, Gravity.BOTTOM, 0, 0);
                } else {
                    // The popup is not showing here, so this posts nothing to the caller and only
                    // the toast appears.
                    dismissDialog();
                    Toast.makeText(context, "暂无问卷!", Toast.LENGTH_SHORT).show();
                }
            } else {
                shadow.setVisibility(View.VISIBLE);
                this.pop.showAtLocation(this.mainLayout, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * Callback that receives the submit result when the popup closes after showing the answer.
     */
    public interface onResultListener {
        void onResult(AnswerResult result);
    }
}
