/*
 * Shows a dialog for choosing a device function and a quantity in the room currently selected in
 * GUIState, then passes the edited DeviceItem to a DetailDialogListener on Save. The function list
 * and the frame, key and mechanism data come from the app state, looked up by the selected room's
 * series and colour. If mDeviceItem is null, the dialog creates a new item for the selected room
 * and project; otherwise it edits the given item in place. The item changes as the user works:
 * choosing a function copies the catalogue data into it, and every key release writes the parsed
 * quantity into it. Save stays disabled until that quantity is above zero.
 */
package ui.detail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import model.device.DeviceItem;
import model.hagerdevice.HagerDeviceItem;
import model.project.ProjectItem;

import ui.GUIState;

/** Dialogo de detalle de un dispositivo */
public class DetailDialog extends JDialog {
	/* Atributes */
	private final JButton accept;
	/**
	 * Typing can put only digits into this field, and its text is parsed again on every key
	 * release.
	 */
	private final JTextField quantityField;
	private String[] roomIcons = {"rooms_meal.png", "rooms_lighting.png", "rooms_metering.png",
			"rooms_shutter.png", "rooms_lock.png", "rooms_audiovideocontrol.png", "rooms_glass.png",
			"rooms_bed.png", "rooms_document.png", "rooms_settings.png", "rooms_animal_compatible.png"};

	// Listener de la interfaz
	private DetailDialogListener listener;
	/**
	 * Not final, because it is assigned only after the combo box listener is registered. The
	 * listener reads the item when an event fires, not when it is registered.
	 */
	private DeviceItem deviceItem;
	private ProjectItem projectItem;

	// Selectores de color y de función.
	private JComboBox colorComboBox = null;
	private DefaultComboBoxModel colorModel = null;
	private JComboBox functionsComboBox = null;
	private DefaultComboBoxModel functionsModel = null;

	/**
	 * Constructor DetailDialog.
	 *
	 * @param frame JFrame. Ventana padre.
	 * @param modal Boolean. Indica si el diálogo es modal.
	 * @param lookmanager GUIState. El gestor de la aplicación.
	 * @param mDeviceItem DeviceItem. El dispositivo.
	 * @param detailDialogListener DetailDialogListener. Listener de la inertaz.
	 */
	public DetailDialog(JFrame frame, boolean modal, GUIState lookmanager, DeviceItem mDeviceItem,
			DetailDialogListener detailDialogListener) {
		super(frame, modal);

		projectItem = lookmanager.getProjectItemSelected();
		listener = detailDialogListener;

		// Contenedor principal
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// Serie Tag
		JPanel tagContainer7 = new JPanel();
		tagContainer7.setLayout(new BoxLayout(tagContainer7, BoxLayout.X_AXIS));

		JLabel serieTag = new JLabel("Seleccione una función");
		serieTag.setFont(new Font("MS Song", Font.BOLD, 15));
		tagContainer7.add(serieTag);

		tagContainer7.add(Box.createHorizontalGlue());

		// Funciones
		JPanel tagContainer5 = new JPanel();
		tagContainer5.setLayout(new BoxLayout(tagContainer5, BoxLayout.X_AXIS));

		// Both the list and the later lookups need getRoomItemSelected to return the room being
		// edited, with its series and colour.
		List<String> functions = lookmanager.getAppState().getFunctionsForSerie(
				lookmanager.getRoomItemSelected().getSerie(), lookmanager.getRoomItemSelected().getColor());

		// The array constructor already selects the first function when the list is not empty.
		functionsModel = new DefaultComboBoxModel(functions.toArray());
		functionsComboBox = new JComboBox(functionsModel);
		functionsComboBox.setPreferredSize(new Dimension(387, 30));
		// The popup shows five functions before it starts to scroll.
		functionsComboBox.setMaximumRowCount(5);
		functionsComboBox.setMaximumSize(new Dimension(387, 30));
		tagContainer5.add(functionsComboBox);
		tagContainer5.add(Box.createHorizontalGlue());
		// Listener
		functionsComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				// The catalogue entry is looked up again on each selection. If no entry matches
				// and the lookup returns null, the item keeps its previous function and parts.
				HagerDeviceItem hagerDeviceItem = lookmanager.getAppState().getDeviceForSerieColorAndFunction(
						lookmanager.getRoomItemSelected().getSerie(), lookmanager.getRoomItemSelected().getColor(),
						(String) cb.getSelectedItem());

				if (hagerDeviceItem != null) {
					deviceItem.setFunction(hagerDeviceItem.getFuncion());
					deviceItem.setMarco(hagerDeviceItem.getMarco());
					deviceItem.setTecla(hagerDeviceItem.getTecla());
					deviceItem.setMecanismo(hagerDeviceItem.getMecanismo());
				}
			}
		});

		// Quantity
		JPanel tagContainer2 = new JPanel();
		tagContainer2.setLayout(new BoxLayout(tagContainer2, BoxLayout.X_AXIS));

		JLabel quantityTag = new JLabel("Unidades");
		quantityTag.setFont(new Font("MS Song", Font.BOLD, 15));
		tagContainer2.add(quantityTag);
		tagContainer2.add(Box.createHorizontalGlue());

		NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
		DecimalFormat decimalFormat = (DecimalFormat) numberFormat;
		decimalFormat.setGroupingUsed(false);

		quantityField = new JTextField(3);
		quantityField.setColumns(3);
		quantityField.setFont(new Font("MS Song", Font.PLAIN, 15));
		quantityField.setPreferredSize(new Dimension(350, 30));
		quantityField.setMaximumSize(new Dimension(350, 30));

		quantityField.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent evento) {
				char caracter = evento.getKeyChar();
				// keyTyped consumes every character except digits and backspace. Pasted text can
				// still contain other characters, which is why chechIfEmptyFields parses
				// defensively.
				if (((caracter < '0') || (caracter > '9')) && (caracter != KeyEvent.VK_BACK_SPACE)) {
					evento.consume();
				}
			}

			@Override
			public void keyReleased(KeyEvent event) {
				// keyReleased runs after the text has changed, so the Save state and the stored
				// quantity follow each edit.
				chechIfEmptyFields();
			}

			public void keyPressed(KeyEvent evento) {
			}
		});

		JPanel tagContainer9 = new JPanel();
		tagContainer9.setLayout(new BoxLayout(tagContainer9, BoxLayout.X_AXIS));

		accept = new JButton("Guardar");
		// Save stays disabled until chechIfEmptyFields finds a quantity greater than zero.
		accept.setEnabled(false);
		accept.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// If there is no listener, Save neither reports the item nor closes the dialog.
				if (listener != null) {
					listener.onAccept(deviceItem);
					dispose();
				}
			}
		});

		JButton cancelar = new JButton("Cancelar");
		cancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		tagContainer9.add(Box.createHorizontalGlue());
		tagContainer9.add(accept);
		tagContainer9.add(Box.createRigidArea(new Dimension(20, 0)));
		tagContainer9.add(cancelar);
		tagContainer9.add(Box.createHorizontalGlue());

		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		panel.add(tagContainer7);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		panel.add(tagContainer5);
		panel.add(Box.createRigidArea(new Dimension(0, 20)));
		panel.add(tagContainer2);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		panel.add(quantityField);
		panel.add(Box.createRigidArea(new Dimension(0, 20)));
		panel.add(tagContainer9);
		// Selección de la función del dispositivo.
		if (mDeviceItem != null) {
			deviceItem = mDeviceItem;
		} else {
			// A new item takes its id from the current time, its room and project ids from the
			// current selection, empty strings for the three text fields, quantity 0 and the first
			// function. If the list is empty, getElementAt(0) returns null.
			deviceItem = new DeviceItem(System.currentTimeMillis(), lookmanager.getRoomItemSelected().getId(),
					lookmanager.getProjectItemSelected().getId(), "", "", "", 0, (String) functionsModel.getElementAt(0));
			functionsModel.setSelectedItem(deviceItem.getFunction());
		}

		// A new item starts with a blank quantity, so Save stays disabled. An existing item shows
		// its stored quantity: 3 appears as "3" and enables Save once chechIfEmptyFields runs
		// below. Both branches do nothing when the list is empty.
		if (mDeviceItem == null) {
			if (functionsModel.getSize() > 0) {
				functionsModel.setSelectedItem(functionsModel.getElementAt(0));
				quantityField.setText("");
			}
		} else {
			if (functionsModel.getSize() > 0) {
				functionsModel.setSelectedItem(deviceItem.getFunction());
				quantityField.setText(deviceItem.getQuantity() + "");
			}
		}

		// The catalogue data is resolved once from the item's function, so it is filled in even
		// when no selection event has fired.
		HagerDeviceItem hagerDeviceItem = lookmanager.getAppState().getDeviceForSerieColorAndFunction(
				lookmanager.getRoomItemSelected().getSerie(), lookmanager.getRoomItemSelected().getColor(),
				deviceItem.getFunction());

		if (hagerDeviceItem != null) {
			deviceItem.setFunction(hagerDeviceItem.getFuncion());
			deviceItem.setMarco(hagerDeviceItem.getMarco());
			deviceItem.setTecla(hagerDeviceItem.getTecla());
			deviceItem.setMecanismo(hagerDeviceItem.getMecanismo());
		}

		// Sets the first Save state from the quantity already shown and writes that quantity back
		// into the item.
		chechIfEmptyFields();

		// Configuración de la ventana.
		panel.setVisible(true);
		setTitle("Datos del dispositivo");
		setMinimumSize(new Dimension(350, 250));
		setResizable(false);
		setLocationRelativeTo(frame);
		setBackground(Color.white);
		add(panel);
		// The dialog is shown from inside the constructor. When modal, this blocks until the user
		// saves or cancels.
		setVisible(true);
	}

	/** Comprueba que no hay campos vacios y si los hay desactiva el boton accept. */
	public void chechIfEmptyFields() {
		// For example, "007" enables Save and stores 7, while "", "0" or a text that is no whole
		// number disables Save and stores 0.
		int quantity;
		try {
			quantity = Integer.parseInt(quantityField.getText().trim());
		} catch (NumberFormatException ex) {
			quantity = 0;
		}
		// Only values strictly greater than zero count. A pasted "-5" parses but is treated like
		// zero.
		if (quantity > 0) {
			accept.setEnabled(true);
			if (deviceItem != null) {
				deviceItem.setQuantity(quantity);
			}
		} else {
			accept.setEnabled(false);
			if (deviceItem != null) {
				deviceItem.setQuantity(0);
			}
		}
	}

	/** Interfaz del diálogo y sus métodos públicos. */
	public interface DetailDialogListener {
		/**
		 * Called with the edited item just before the dialog is disposed.
		 */
		void onAccept(DeviceItem deviceItem);
	}
}
