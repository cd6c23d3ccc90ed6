/*
 * One shared factory that builds the app's presenters and helpers. Every create method returns a
 * new instance on each call and the factory keeps no reference, so callers own the objects and two
 * screens never share one. createPickerHelper is the only one that takes an argument.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;

import com.lorrera.recruit.presenter.AccountPresenter;
import com.lorrera.recruit.presenter.BindPhonePresenter;
import com.lorrera.recruit.presenter.CenterPresenter;
import com.lorrera.recruit.presenter.ChatPresenter;
import com.lorrera.recruit.presenter.CompanyInfoPresenter;
import com.lorrera.recruit.presenter.CouponPresenter;
import com.lorrera.recruit.presenter.FairListPresenter;
import com.lorrera.recruit.presenter.FairSignPresenter;
import com.lorrera.recruit.presenter.FavoritePresenter;
import com.lorrera.recruit.presenter.FeedbackPresenter;
import com.lorrera.recruit.presenter.InterviewPresenter;
import com.lorrera.recruit.presenter.InviteListPresenter;
import com.lorrera.recruit.presenter.JobManagePresenter;
import com.lorrera.recruit.presenter.JobPublishPresenter;
import com.lorrera.recruit.presenter.LoginPresenter;
import com.lorrera.recruit.presenter.MessagePresenter;
import com.lorrera.recruit.presenter.NoticePresenter;
import com.lorrera.recruit.presenter.PayListPresenter;
import com.lorrera.recruit.presenter.PositionListPresenter;
import com.lorrera.recruit.presenter.PositionManagementPresenter;
import com.lorrera.recruit.presenter.RechargePresenter;
import com.lorrera.recruit.presenter.ResumeActions;
import com.lorrera.recruit.presenter.ResumeChatPresenter;
import com.lorrera.recruit.presenter.ResumeListPresenter;
import com.lorrera.recruit.presenter.ResumePresenter;
import com.lorrera.recruit.presenter.ResumeReplyPresenter;
import com.lorrera.recruit.presenter.SearchResumePresenter;
import com.lorrera.recruit.presenter.SettingPresenter;
import com.lorrera.recruit.presenter.StatisticsPresenter;
import com.lorrera.recruit.presenter.TalentPoolPresenter;
import com.lorrera.recruit.presenter.VerifyManager;
import com.lorrera.recruit.presenter.VideoInterviewPresenter;

public class ObjectFactory {
	/**
	 * Private, so getInstance is the only way to reach the factory.
	 */
	private ObjectFactory() {}
	
	public static ObjectFactory getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * The JVM initializes this holder class on the first getInstance call, so the factory is
	 * created lazily and exactly once, without locking.
	 */
	private static class SingletonHolder {
		private static ObjectFactory instance = new ObjectFactory();
	}
	
	public FairSignPresenter createFairSignPresenter() {
		return new FairSignPresenter();
	}
	
	public RechargePresenter createRechargePresenter() {
		return new RechargePresenter();
	}
	
	public CouponPresenter createCouponPresenter() {
		return new CouponPresenter();
	}
	
	public BindPhonePresenter createBindPhonePresenter() {
		return new BindPhonePresenter();
	}
	
	public FairListPresenter createFairListPresenter() {
		return new FairListPresenter();
	}
	
	public FavoritePresenter createFavoritePresenter() {
		return new FavoritePresenter();
	}
	
	public StatisticsPresenter createStatisticsPresenter() {
		return new StatisticsPresenter();
	}
	
	public ResumeReplyPresenter createResumeReplyPresenter() {
		return new ResumeReplyPresenter();
	}
	
	public AccountPresenter createAccountPresenter() {
		return new AccountPresenter();
	}
	
	public ChatPresenter createChatPresenter() {
		return new ChatPresenter();
	}
	
	public MessagePresenter createMessagePresenter() {
		return new MessagePresenter();
	}
	
	public CompanyInfoPresenter createCompanyInfoPresenter() {
		return new CompanyInfoPresenter();
	}
	
	public JobPublishPresenter createJobPublishPresenter() {
		return new JobPublishPresenter();
	}
	
	public InterviewPresenter createInterviewPresenter() {
		return new InterviewPresenter();
	}
	
	public ResumePresenter createResumePresenter() {
		return new ResumePresenter();
	}
	
	public SearchResumePresenter createSearchResumePresenter() {
		return new SearchResumePresenter();
	}
	
	public SettingPresenter createSettingPresenter() {
		return new SettingPresenter();
	}
	
	public FeedbackPresenter createFeedbackPresenter() {
		return new FeedbackPresenter();
	}
	
	public InviteListPresenter createInviteListPresenter() {
		return new InviteListPresenter();
	}
	
	public LoginPresenter createLoginPresenter() {
		return new LoginPresenter();
	}
	
	public NoticePresenter createNoticePresenter() {
		return new NoticePresenter();
	}
	
	public CenterPresenter createCenterPresenter() {
		return new CenterPresenter();
	}
	
	public ResumeListPresenter createResumeListPresenter() {
		return new ResumeListPresenter();
	}
	
	/**
	 * The activity is passed straight to the PickerHelper constructor.
	 */
	public PickerHelper createPickerHelper(Activity activity) {
		return new PickerHelper(activity);
	}
	
	public TalentPoolPresenter createTalentPoolPresenter() {
		return new TalentPoolPresenter();
	}
	
	public VerifyManager createVerifyManager() {
		return new VerifyManager();
	}
	
	/**
	 * The presenter comes back with no activity or view, so attach must be called before
	 * loadPayList, which reads both.
	 */
	public PayListPresenter createPayListPresenter() {
		return new PayListPresenter();
	}

	public PositionManagementPresenter createPositionManagementPresenter() {
		return new PositionManagementPresenter();
	}

	public JobManagePresenter createJobManagePresenter() {
		return new JobManagePresenter();
	}

	public PositionListPresenter createPositionListPresenter() {
		return new PositionListPresenter();
	}

	public ResumeChatPresenter createResumeChatPresenter() {
		return new ResumeChatPresenter();
	}
	public ResumeActions createResumeActions() {
		return new ResumeActions();
	}

	public VideoInterviewPresenter createVideoInterviewPresenter() {
		return new VideoInterviewPresenter();
	}
}
