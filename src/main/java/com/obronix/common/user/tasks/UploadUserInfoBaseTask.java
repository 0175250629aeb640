package com.obronix.common.user.tasks;

import com.obronix.common.user.NvwaUserProfile;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.manager.LoginNetManager;
import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.logger.IKLog;

/**
 * Takes the nick, gender and portrait a sign-in platform holds for the user who just registered through it
 * (runInBackground fills them) and uploads them as the user's profile.
 */
public abstract class UploadUserInfoBaseTask {
    protected String mNick;
    protected int mGender;
    protected String mPortrait;
    private volatile boolean mFailed;

    /**
     * Runs the task off the main thread; done runs after the upload, or at once when there is nothing to upload.
     */
    public void execute(Runnable done) {
        ThreadPools.IO_THREAD_POOL.get().execute(() -> {
            runInBackground();
            if (mFailed || mNick == null) {
                done.run();
                return;
            }
            NvwaUserProfile profile = new NvwaUserProfile();
            profile.nick = mNick;
            profile.gender = mGender;
            profile.portrait = mPortrait;
            LoginNetManager.updateUserProfile(profile).subscribe(ret -> done.run(), throwable -> done.run());
        });
    }

    protected abstract void runInBackground();

    protected void onLoginFailed(int code) {
        mFailed = true;
        IKLog.e(UserSDK.TAG, "[UploadUserInfo] failed, code = " + code);
    }
}
