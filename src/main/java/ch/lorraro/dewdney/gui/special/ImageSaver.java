/*
 * Saves a rendering of the model as PNG. save(Model) asks for a destination, forces a .png ending,
 * confirms before overwriting, and then calls save(Model, File), which renders and writes the
 * image and reports any failure in a dialog. The last chosen file is remembered so the next
 * chooser opens there.
 */
package ch.lorraro.dewdney.gui.special;

import ch.lorraro.dewdney.Model;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ImageSaver {

	private File lastLocation;

	public void save(final Model model) {
		JFileChooser fc = new JFileChooser(lastLocation);
		fc.setFileFilter(new FileNameExtensionFilter("PNG", "png"));
		int returnVal = fc.showSaveDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			lastLocation = fc.getSelectedFile();
			// The check ignores case, so "PLOT.PNG" is kept as is while "plot" becomes "plot.png".
			if (!lastLocation.getName().toLowerCase().endsWith(".png"))
				lastLocation = new File(lastLocation.getAbsolutePath() + ".png");

			if (lastLocation.exists()) {
				int overwrite = JOptionPane.showConfirmDialog(null, "File " + lastLocation.getName()
				        + " alrady exist. Do you want to overwrite it?", "File already exists", JOptionPane.YES_NO_CANCEL_OPTION,
				        JOptionPane.QUESTION_MESSAGE);
				// Only Yes writes; No, Cancel and closing the dialog leave the file untouched.
				if (overwrite == JOptionPane.YES_OPTION) save(model, lastLocation);
			} else save(model, lastLocation);
		}
	}
	
	/**
	 * Can be called directly to write without any file dialog.
	 */
	public void save(Model model, File file) {
		try {
			// A separate converter leaves the panel's cached buffer alone, though it still updates
			// the model's percentile value. Failures are printed and shown.
			BufferedImage image = new ImageConverter(model).convertImage();
			ImageIO.write(image, "png", file);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not save " + file.getName() + ": " + e.getMessage(), "Save failed",
			        JOptionPane.ERROR_MESSAGE);
		}
	}
}
