/*
 * A view model holding no data and adding nothing to ViewModel.
 */
package barc.crop.khamari2.ui.notifications;

import androidx.lifecycle.ViewModel;

public class NotificationsViewModel extends ViewModel {
}
