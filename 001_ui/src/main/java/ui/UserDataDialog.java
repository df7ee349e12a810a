/*
 * Builds and shows a dialog that collects four project fields (commercial name, company, phone and
 * email) and passes their trimmed text to GUIState.saveProjectData when Save is pressed. The
 * constructor lays out every component in one vertical BoxLayout, wires the buttons and makes the
 * dialog visible itself, so callers only need to construct it. If modal is true, the constructor
 * returns only after the dialog closes. A button styled as a link opens the terms of use in the
 * system browser through the static helper open. Save and Cancel both end by disposing the dialog.
 */
package ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/** Diálogo de datos del usuario. */
public class UserDataDialog extends JDialog {
	/**
	 * Save is enabled from the start and never disabled, so blank fields are passed on as empty
	 * strings.
	 */
	private final JButton accept;
	private URI uri = null;
	
	/**
	 * Constructor UserDataDialog.
	 *
	 * @param frame JFrame. Ventana padre.
	 * @param modal Boolean. Indica si el diálogo es modal.
	 * @param lookManager GUIState. El gestor de la aplicación.
	 */
	public UserDataDialog(JFrame frame, boolean modal, GUIState lookManager) {
		super(frame, modal);
		
		// Contenedor principal
		JPanel panel = new JPanel();
		// The 10-pixel empty border pads all four sides of the content.
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// Nombre comercial Tag
		JPanel tagContainer1 = new JPanel();
		// Each label sits in its own horizontal box followed by glue. The glue pushes the label to
		// the left edge so the outer vertical layout does not place it on its own.
		tagContainer1.setLayout(new BoxLayout(tagContainer1, BoxLayout.X_AXIS));

		JLabel nameTag = new JLabel("Nombre comercial");
		nameTag.setFont(new Font("MS Song", Font.BOLD, 15));
		nameTag.setAlignmentX(Component.LEFT_ALIGNMENT);

		tagContainer1.add(nameTag);		
		tagContainer1.add(Box.createHorizontalGlue());	

		JTextField nameField = new JTextField(20);
		nameField.setFont(new Font("MS Song", Font.PLAIN, 15));
		nameField.setPreferredSize(new Dimension(350, 30));
		// The maximum size is what holds the field at 30 pixels high. BoxLayout stretches
		// components up to their maximum size, so without it the field would grow into the spare
		// height of the dialog.
		nameField.setMaximumSize(new Dimension(350, 30));
		
		// Empresa Tag
		JPanel tagContainer2 = new JPanel();
		tagContainer2.setLayout(new BoxLayout(tagContainer2, BoxLayout.X_AXIS));

		JLabel companyTag = new JLabel("Empresa");
		companyTag.setFont(new Font("MS Song", Font.BOLD, 15));	
		tagContainer2.add(companyTag);		
		tagContainer2.add(Box.createHorizontalGlue());	

		JTextField companyField = new JTextField(20);
		companyField.setFont(new Font("MS Song", Font.PLAIN, 15));
		companyField.setPreferredSize(new Dimension(350, 30));
		companyField.setMaximumSize(new Dimension(350, 30));
		
		// Teléfono Tag
		JPanel tagContainer3 = new JPanel();
		tagContainer3.setLayout(new BoxLayout(tagContainer3, BoxLayout.X_AXIS));

		JLabel phoneTag = new JLabel("Teléfono");
		phoneTag.setFont(new Font("MS Song", Font.BOLD, 15));	
		tagContainer3.add(phoneTag);		
		tagContainer3.add(Box.createHorizontalGlue());	

		JTextField phoneField = new JTextField(20);
		phoneField.setFont(new Font("MS Song", Font.PLAIN, 15));
		phoneField.setPreferredSize(new Dimension(350, 30));
		phoneField.setMaximumSize(new Dimension(350, 30)); 
		
		// Email Tag
		JPanel tagContainer4 = new JPanel();
		tagContainer4.setLayout(new BoxLayout(tagContainer4, BoxLayout.X_AXIS));

		JLabel emailTag = new JLabel("Correo electrónico");
		emailTag.setFont(new Font("MS Song", Font.BOLD, 15));	
		tagContainer4.add(emailTag);		
		tagContainer4.add(Box.createHorizontalGlue());	

		JTextField emailField = new JTextField(20);
		emailField.setFont(new Font("MS Song", Font.PLAIN, 15));
		emailField.setPreferredSize(new Dimension(350, 30));
		emailField.setMaximumSize(new Dimension(350, 30));
		
		// Terminos y condiciones Tag
		JPanel termsContainer = new JPanel();
		termsContainer.setLayout(new BoxLayout(termsContainer, BoxLayout.X_AXIS));
		
		JButton termsTag = new JButton("Términos de uso y condiciones");
		// Turning off the border, the content fill, the focus ring and opacity leaves only the
		// text. The button then reads as a hyperlink in the dark blue set below.
		termsTag.setBorderPainted(false);
		termsTag.setBackground(null);
		termsTag.setFont(new Font("MS Song", Font.PLAIN, 15));
		termsTag.setForeground(new Color(0, 64, 112));
		termsTag.setContentAreaFilled(false);
		termsTag.setFocusPainted(false);
		termsTag.setOpaque(false);
		
		Font font = termsTag.getFont();
		// The underline is added by taking the font's attribute map, switching UNDERLINE on and
		// deriving a font from that map. This keeps the family, plain style and 15-point size set
		// just above.
		Map attributes = font.getAttributes();
		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		termsTag.setFont(font.deriveFont(attributes));
		
		termsTag.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {	
					// Opens the terms document in the system browser through open, which checks
					// that a desktop is supported; if the page cannot be opened the dialog simply
					// stays as it is.
					open(new URI("https://www.manufacturer.example/files/download/0/794386_1/0/Terminos_condiciones_de_uso.pdf"));
				} catch(URISyntaxException excepcion) {			
				}
			}
		});	
		
		termsContainer.add(termsTag);
		
		JPanel tagContainer5 = new JPanel();
		tagContainer5.setLayout(new BoxLayout(tagContainer5, BoxLayout.X_AXIS));
		
		accept = new JButton("Guardar");
		accept.setEnabled(true);
		accept.addActionListener(new ActionListener() {
			  @Override
			  public void actionPerformed(ActionEvent e) {
				  // Each value is trimmed before saving, so "  abc  " is stored as "abc" and a
				  // field holding only spaces becomes an empty string.
				  lookManager.saveProjectData(nameField.getText().trim(), companyField.getText().trim(), phoneField.getText().trim(), emailField.getText().trim());
				  // dispose runs only after saveProjectData returns, so the window closes once the
				  // data has been handed over. Cancel disposes without saving anything.
				  dispose();
			  }
		});
		
		JButton cancelar = new JButton("Cancelar");
		cancelar.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
		        dispose();
		    }
		});
		
		// Glue on both sides, with a 20-pixel rigid gap between the buttons, centres Save and
		// Cancel as a pair.
		tagContainer5.add(Box.createHorizontalGlue());
		tagContainer5.add(accept);
		tagContainer5.add(Box.createRigidArea(new Dimension(20, 0)));
		tagContainer5.add(cancelar);
		tagContainer5.add(Box.createHorizontalGlue());
			
		panel.add(tagContainer1);
		// Spacing is 5 pixels between a label and its field, 20 between groups and 30 above the
		// button row.
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		panel.add(nameField);
		panel.add(Box.createRigidArea(new Dimension(0, 20)));
		panel.add(tagContainer2);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		panel.add(companyField);	
		panel.add(Box.createRigidArea(new Dimension(0, 20)));
		panel.add(tagContainer3);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		panel.add(phoneField);	
		panel.add(Box.createRigidArea(new Dimension(0, 20)));
		panel.add(tagContainer4);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		panel.add(emailField);		
		panel.add(Box.createRigidArea(new Dimension(0, 20)));
		panel.add(termsContainer);		
		panel.add(Box.createRigidArea(new Dimension(0, 30)));
		panel.add(tagContainer5);		
		
		// Configuración de la ventana.
		panel.setVisible(true);
		setTitle("Datos del proyecto");
		// The 350-pixel minimum width matches the text fields' width. Because resizing is off, the
		// user cannot change the size.
		setMinimumSize(new Dimension(350, 430));
		setResizable(false);
		setLocationRelativeTo(frame);
		setBackground(Color.white);
		add(panel);
		// The dialog is shown from inside the constructor. For a modal dialog this call blocks
		// until the dialog is disposed.
		setVisible(true);
	}
	
	/**
	 * Acción a realizar al clicar un enlace.
	 * @param uri URI. Enlace.
	 * */
    private static void open(URI uri) {
        // Without desktop support the call does nothing. An IOException from browse is caught and
        // dropped, so the dialog shows no message when the page fails to open.
        if (Desktop.isDesktopSupported()) {
        	try {
        		Desktop.getDesktop().browse(uri);
        	} catch (IOException e) {
        	}
        }
    }
}
