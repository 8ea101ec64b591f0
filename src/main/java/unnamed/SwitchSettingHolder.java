/*
 * A title row with a switch that mirrors the episodes-detail preference and reports changes to
 * listener. setTitle sets the title and also rebinds: it loads the switch state from
 * AppPreferences and installs new listeners on the switch and the button.
 */
package unnamed;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

public final class SwitchSettingHolder extends TitleHolder
{
  private final SwitchCompat switchView;
  private final Button button;
  public ToggleListener listener;

  public SwitchSettingHolder(View view)
  {
    super(view);

    this.switchView = (SwitchCompat) view.findViewById(R.id.switch_toggle);
    this.button = (Button) view.findViewById(2131886505);
    this.button.setTypeface(SpanUtils.typefaceCaption);
  }

  @Override
  public final void setTitle(String s) {
	  super.setTitle(s);
	  // setChecked runs before the new change listener is attached, so on a first bind loading the
	  // stored value reports nothing.
	  boolean enabled = AppPreferences.isEpisodesDetail(this.switchView.getContext());
	  this.switchView.setChecked(enabled);

	  switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	  {
		  @Override
		  public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			  if (SwitchSettingHolder.this.listener != null) {
				  if (isChecked)
					  SwitchSettingHolder.this.listener.onToggledOn();
				  else
					  SwitchSettingHolder.this.listener.onToggledOff();
			  }
		  }
	  });

	  button.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public final void onClick(View view) {
			  // Toggling through the button goes through the switch's change listener, so listener
			  // is told as well.
			  SwitchSettingHolder.this.switchView.setChecked(!SwitchSettingHolder.this.switchView.isChecked());
		  }
	  });
  }

  public static abstract interface ToggleListener
  {
    public abstract void onToggledOn();

    public abstract void onToggledOff();
  }
}
