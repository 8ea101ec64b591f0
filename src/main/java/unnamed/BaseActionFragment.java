package unnamed;

import android.content.Intent;

/**
 * Contract for fragments that take an intent, run an action and report its start and finish to an
 * ActionListener.
 */
public abstract class BaseActionFragment extends AbstractTitledFragment
{
    /**
     * interface for action events
     */
    public interface ActionListener
    {
        void onActionStarted();
        void onActionFinished();
    }

    /**
     * handles the given intent
     */
    public abstract void handleIntent(final Intent intent);

    /**
     * starts running the action
     */
    public abstract void runAction();

    /**
     * sets a listener for action events
     */
    public abstract void setActionListener(final ActionListener listener);

}
