/*
 * Hosts a fragment whose inflated root is a DrawerLayout. Once the activity exists, it adds a
 * single-choice ListView to that root as the end-side drawer, two thirds as wide as the usable
 * display. Subclasses supply the list adapter and the item handling, and each click goes to them
 * before the drawer is toggled. onCreateView must run before onActivityCreated, which uses the
 * stored layout, and the drawer methods work only until onDestroy clears both references.
 */
package jp.co.belnonex.ten.common.display;

import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import jp.co.belnonex.ten.R;

/**
 * DrawerLayoutをルートに持つフラグメント
 */
public abstract class AbstractDrawerFragment extends AbstractFragment implements ListView.OnItemClickListener {
    /** DrawerLayoutのView */
    private DrawerLayout drawerLayout = null;
    /** DrawerLayoutにセットするビュー */
    private ListView drawerList = null;

    /**
     * 初期化<br>
     * フラグメントのルートViewを、DrawerLayoutのViewとすること。
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 継承元クラスの実装を呼び出す
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // ルートViewをDrawerLayoutとして保持する
        drawerLayout = (DrawerLayout) rootView;

        // The cast above requires the layout named by getFragmentId to have a DrawerLayout as its
        // root; any other root type throws ClassCastException here.
        return rootView;
    }

    /**
     * 表示サイズ取得
     */
    @SuppressWarnings("deprecation")
    private Point getDisplaySize() {
        // Needs the fragment to be attached, since getActivity supplies the WindowManager.
        WindowManager wm = getActivity().getWindowManager();
        Point displaySize = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = wm.getCurrentWindowMetrics();
            // Gets all excluding insets
            WindowInsets windowInsets = metrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
                    | WindowInsets.Type.displayCutout());

            // On API 30 and later, navigation bar and cutout insets are subtracted even while
            // hidden: bounds 1080x2400 with top inset 80 and bottom inset 120 give 1080x2200.
            // Older versions use the deprecated Display.getSize instead.
            int insetsWidth = insets.right + insets.left;
            int insetsHeight = insets.top + insets.bottom;

            // Legacy size that Display#getSize reports
            Rect bounds = metrics.getBounds();

            displaySize.x = bounds.width() - insetsWidth;
            displaySize.y = bounds.height() - insetsHeight;
        } else {
            wm.getDefaultDisplay().getSize(displaySize);
        }

        return displaySize;
    }

    /**
     * The drawer width is divided before it is multiplied, so it rounds down: 1080 gives 360*2=720
     * and 1000 gives 333*2=666. Gravity.END makes the list the end-side drawer that openDrawer and
     * closeDrawer address.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateViewで生成したDrawerLayoutにListViewをセット
        super.onActivityCreated(savedInstanceState);
        // 画面サイズ取得
        Point displaySize = getDisplaySize();
        // Drawerの表示サイズ、位置設定
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(displaySize.x / 3 * 2,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END);

        // 表示Layerの生成
        drawerList = new ListView(getActivity());
        // 背景色を変更
        drawerList.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.drawer_menu_bg));
        // 選択されたアイテムがハイライトされるようにする
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // 区切り線を表示しない
        drawerList.setDivider(null);
        // 項目追加
        drawerList.setAdapter(createDrawerListAdapter());
        // アイテムのクリック時の動作を追加
        drawerList.setOnItemClickListener(this);
        // スクロールバー表示
        drawerList.setScrollbarFadingEnabled(false);
        // Adding the list with these DrawerLayout params is what turns it into a drawer;
        // drawerLayout is the root stored in onCreateView.
        drawerLayout.addView(drawerList, params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The subclass handles the choice first, and then the drawer is toggled, which closes it
        // if it is open.
        onSelectedItem(view, position, id);
        pushMenuInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this, pushMenuInfo and isDrawerOpen throw NullPointerException, so they must not
        // be called once the fragment is destroyed.
        drawerLayout = null;
        drawerList = null;
    }

    /**
     * Drawerメニューを開閉する
     */
    public final void pushMenuInfo() {
        // Chooses the action from the current state, so repeated calls alternate between opening
        // and closing the same drawer list.
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            drawerLayout.openDrawer(drawerList);
        }
    }

    /**
     * Drawerメニューの表示状態を戻す
     * @return true:表示 false:非表示
     */
    public final boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawerList);
    }

    /**
     * リストアイテムを生成してAdapterに追加する(インスタンス生成から)
     * @return 生成したAdapter
     */
    protected abstract ListAdapter createDrawerListAdapter();

    /**
     * Drawerメニューアイテムクリック時のコールバック
     * @param view ビュー
     * @param position ポジション
     * @param id リストビューのID
     */
    protected abstract void onSelectedItem(View view, int position, long id);
}
