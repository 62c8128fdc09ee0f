/*
 * License screen activity. It shows Dcv013Fragment and hands the back key to it. On each resume it
 * chooses between initBackProcess and setCallBackKeepAlive, depending on whether the saved setting
 * marks the license as not to be shown.
 */
package jp.co.belnonex.ten.display.activity;

import android.view.KeyEvent;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.entities.AppSettingEntity;
import jp.co.belnonex.ten.display.fragments.Dcv013Fragment;

/**
 * 画面遷移 - 端末設定 ライセンスアクティビティ
 *
 */
public class Dcv013Activity extends AbstractActivity {

	@Override
    protected void onResume() {
        super.onResume();

        AppSettingDao dao = new AppSettingDao(this);
        AppSettingEntity setting = dao.select();
        // The setting is read from the database on every resume, so a changed flag takes effect
        // the next time the screen resumes.
        if (setting.getUndispLicense()) {
        	super.initBackProcess();
        } else {
        	super.setCallBackKeepAlive();
        }
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dcv013;
    }

    @Override
    protected int getMenuId() {
        return R.menu.dcv_none;
    }

    @Override
    protected AbstractFragment createFragment() {
        return new Dcv013Fragment();
    }

    /**
     * ハードウェアボタン押下処理をオーバーライドします。
     *
     * @param event KeyEvent
     * @return 押下処理をキャンセルしている場合はtrue、それ以外の通常はsuperが返却するboolean値
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down is intercepted; the matching key-up still goes to super.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                ((Dcv013Fragment) this.getFragment()).onKeyEventBack(event);
                // Returning true consumes the back press so the default handling does not run. The
                // cast relies on createFragment returning Dcv013Fragment.
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

}
