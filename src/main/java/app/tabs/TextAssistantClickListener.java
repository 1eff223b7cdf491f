/*
 * Click handler that runs the text assistant command through the service's performAction, then
 * calls updateOverlayPosition on the same service.
 */
package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class TextAssistantClickListener implements View.OnClickListener {

    public final TabStartService service;

    public TextAssistantClickListener(TabStartService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        service.performAction(service, TabStartService.CommandType.textAssistant);
        service.updateOverlayPosition();
    }
}
