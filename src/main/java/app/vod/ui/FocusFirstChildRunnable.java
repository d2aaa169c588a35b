/*
 * Moves focus to the first child view of the language list. MainMenuWindow posts it to the popup's
 * content view so the list has laid out its children before it runs.
 */
package app.vod.ui;

/**
 * 聚焦第一个子Item的任务。
 */
public final class FocusFirstChildRunnable implements Runnable
{
    /**
     * 拥有者LanguageMenuWindow对象。
     */
    public final LanguageMenuWindow owner;

    /**
     * 构造函数
     *
     * @param owner 拥有者LanguageMenuWindow对象。
     */
    public FocusFirstChildRunnable(LanguageMenuWindow owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        if ((null != owner.languageRv) && (owner.languageRv.getChildCount() > 0))
        {
            owner.languageRv.getChildAt(0).requestFocus();
        }
    }
}
