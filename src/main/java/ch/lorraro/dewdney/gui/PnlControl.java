/*
 * Builds the side control panel that edits and runs a shared Model. Parameter and start-point
 * fields push each committed edit into the model through property-change listeners. A model
 * Observer keeps the coordinate-bound labels and the pixel-count warning current. The Start and
 * Pause buttons drive the model's State and lock the a, b, c and resolution fields while a run is
 * active. The colour-mode combo and the percentile slider write to the model and redraw the
 * histogram, and refresh() pulls progress, elapsed time, histogram and colour mode back from the
 * model.
 */
package ch.lorraro.dewdney.gui;

import ch.lorraro.dewdney.Model;
import ch.lorraro.dewdney.State;
import ch.lorraro.dewdney.gui.special.ImageSaver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatter;

/**
 * Only widgets touched after construction, by listeners or by refresh(), are kept as fields; the
 * rest stay local to the constructor.
 */
public class PnlControl extends JPanel {
    private Model model;
    private PnlProgress pnlProgress;
    private CmpHistogram cmpHistogram;
    
    private JComboBox<ColorMode> cmbColorMode;
    private JButton btnGen;
    private JButton btnPause;
    private JButton btnSave;
    private JFormattedTextField txfVala;
    private JFormattedTextField txfValb;
    private JFormattedTextField txfValc;
    private JFormattedTextField txfResolution;
    private JButton btnRand;
    
    /**
     * Builds seven titled panels and stacks them vertically in the order added at the end. Most
     * panels cap their maximum height at their preferred height, so BoxLayout widens them but
     * never stretches them vertically.
     */
    public PnlControl(Model model) {
    	this.model = model;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        
        JPanel pnlFormula = new JPanel();
        pnlFormula.setBorder(new TitledBorder("Formula"));
        // The formula image is loaded from the classpath, so /ress/formula.png must be packaged
        // with the classes for the icon to show.
        URL formulaUrl = PnlControl.class.getResource("/ress/formula.png");
        JLabel lblFormula = new JLabel(new ImageIcon(formulaUrl));
        pnlFormula.add(lblFormula);
        // Unlimited width with preferred height lets BoxLayout stretch this panel only
        // horizontally; the same pattern repeats for the other panels.
        pnlFormula.setMaximumSize(new Dimension(Integer.MAX_VALUE, pnlFormula.getPreferredSize().height));    
        
        

        JPanel pnlParam = new JPanel(new GridBagLayout());
        pnlParam.setBorder(new TitledBorder("Parameters"));
        
        // The pattern "0.#####" shows at least one integer digit and at most five fraction digits,
        // so a value of 1.234567 is displayed as 1.23457.
        txfVala = new JFormattedTextField(new DecimalFormat("0.#####"));
        txfValb = new JFormattedTextField(new DecimalFormat("0.#####"));
        txfValc = new JFormattedTextField(new DecimalFormat("0.#####"));
        txfResolution = new JFormattedTextField(new DecimalFormat("0"));
        JTextField step = new JFormattedTextField(new DecimalFormat("0"));
        JFormattedTextField xstart = new JFormattedTextField(new DecimalFormat("0.#####"));
        JFormattedTextField ystart = new JFormattedTextField(new DecimalFormat("0.#####"));
        btnRand = new JButton("Rand");
        btnRand.setFocusable(false);

        
        // config fields
        txfVala.setColumns(8);
        txfValb.setColumns(8);
        txfValc.setColumns(8);
        txfResolution.setColumns(8);
        step.setColumns(4);
        xstart.setColumns(4);
        ystart.setColumns(4);
        
		// commit each valid edit, so the listeners below see every text change
		for (JFormattedTextField txf : new JFormattedTextField[] {txfVala, txfValb, txfValc, txfResolution, xstart, ystart}) {
			((DefaultFormatter) txf.getFormatter()).setCommitsOnValidEdit(true);
		}

        // Fields are filled from the model before any listener is attached, so these initial texts
        // are not written back into the model.
        txfVala.setText(String.valueOf(model.getValueA()));
        txfValb.setText(String.valueOf(model.getValueB()));
        txfValc.setText(String.valueOf(model.getValueC()));
        txfResolution.setText(String.valueOf(model.getResolution()));
        xstart.setText(String.valueOf(model.getStartX()));
        ystart.setText(String.valueOf(model.getStartY()));
        
        // select all when focus
        FocusAdapter selectOnFocusGained = new FocusAdapter() {
      	  public void focusGained(final FocusEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JTextField txf = (JTextField) e.getComponent();
                        if (txf.isEditable()) {
                            txf.selectAll();
                        }
                    }
                });
            }   	  
      	};
        txfVala.addFocusListener(selectOnFocusGained);
        txfValb.addFocusListener(selectOnFocusGained);
        txfValc.addFocusListener(selectOnFocusGained);
        txfResolution.addFocusListener(selectOnFocusGained);

        // connect ui to model
        txfVala.addPropertyChangeListener(new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// The listener is registered for every property, not only "value", so it also runs
				// on changes such as focus or editable and re-sends the current value. Empty text
				// maps to 0; otherwise the last committed Number is used. Typing "1.5" commits 1,
				// then 1 for "1.", then 1.5.
				String text = txfVala.getText();
				model.setValueA(text.isEmpty() ? 0 : ((Number) txfVala.getValue()).doubleValue());
			}
		});

        txfValb.addPropertyChangeListener(new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String text = txfValb.getText();
				model.setValueB(text.isEmpty() ? 0 : ((Number) txfValb.getValue()).doubleValue());
			}
		});

        txfValc.addPropertyChangeListener(new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String text = txfValc.getText();
				model.setValueC(text.isEmpty() ? 0 : ((Number) txfValc.getValue()).doubleValue());
			}
		});
        
        txfResolution.addPropertyChangeListener(new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String text = txfResolution.getText();
				// intValue() drops any fraction toward zero. An empty field sets resolution 0, and
				// the bound labels below then show Infinity or NaN, because they divide as floats.
				model.setResolution(text.isEmpty() ? 0 : ((Number) txfResolution.getValue()).intValue());
			}
		});
        
        xstart.addPropertyChangeListener(new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String text = xstart.getText();
				model.setStartX(text.isEmpty() ? 0 : ((Number) xstart.getValue()).doubleValue());
			}
		});
        
        ystart.addPropertyChangeListener(new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String text = ystart.getText();
				model.setStartY(text.isEmpty() ? 0 : ((Number) ystart.getValue()).doubleValue());
			}
		});

        
        // The Random lives in the listener, so each click reuses one generator. The new texts
        // reach the model only through the fields' commit and the property-change listeners above.
        btnRand.addActionListener(new ActionListener() {
        	private Random rand = new Random();
			@Override
			public void actionPerformed(ActionEvent e) {
				// The sign is +1 or -1 from nextInt(2), and the magnitude is nextInt(20)/10f, so
				// each value lies between -1.9 and 1.9 in steps of 0.1. For example, sign -1 and
				// draw 13 give -1.3; the multiplication is done in int before the float division.
				txfVala.setText(String.valueOf(((rand.nextInt(2)==1)?1:-1)*rand.nextInt(20)/10f));
				txfValb.setText(String.valueOf(((rand.nextInt(2)==1)?1:-1)*rand.nextInt(20)/10f));
				txfValc.setText(String.valueOf(((rand.nextInt(2)==1)?1:-1)*rand.nextInt(20)/10f));
				// Resolution is lowered to 10 only when it is above 10; smaller values are left
				// alone.
				if (model.getResolution() > 10)
				    txfResolution.setText("10");
			}
		});
        
        // ------ value a | empty | rand button  ----------------------------
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 15, 0, 10);       
        
        // Rows start at 1, leaving row 0 empty.
        gbc.gridy = 1;

        gbc.gridx = 0;
        gbc.weightx = 0;
        pnlParam.add(new JLabel("Variable a = "), gbc);
        
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0;
        pnlParam.add(txfVala, gbc);

        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 2;
        // The Rand button spans the three rows of a, b and c and sits at their top; gridheight and
        // anchor are reset below so later cells take one row.
        gbc.gridheight=3;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.insets = new Insets(2, 0, 0, 10);  
        pnlParam.add(btnRand, gbc);
        
        // ------- value b           | empty  ------------------------
        gbc.insets = new Insets(2, 15, 0, 10);   
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridheight=1;
        
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        pnlParam.add(new JLabel("Variable b = "), gbc);
        
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0;
        pnlParam.add(txfValb, gbc);

        // ------- value c           | empty  ------------------------
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        pnlParam.add(new JLabel("Variable c = "), gbc);
        
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0;
        pnlParam.add(txfValc, gbc);
        
        // ------- resolution           | empty  ------------------------
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        pnlParam.add(new JLabel("Pixels per unit = "), gbc);
        
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0;
        pnlParam.add(txfResolution, gbc);
        
		// ------- start point           | empty  ------------------------
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridy++;
		gbc.gridx = 0;
		pnlParam.add(new JLabel("x(0) = "), gbc);

		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		pnlParam.add(xstart, gbc);

		gbc.fill = GridBagConstraints.NONE;
		gbc.gridy++;
		gbc.gridx = 0;
		pnlParam.add(new JLabel("y(0) = "), gbc);

		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		pnlParam.add(ystart, gbc);

        // This empty label is the only cell with weightx 1, placed in column 2 of the y(0) row
        // below the Rand button. It takes all extra width, so the label and field columns keep
        // their preferred widths on the left.
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 2;
        gbc.weightx = 1;
        pnlParam.add(new JLabel(), gbc);

        pnlParam.setMaximumSize(new Dimension(Integer.MAX_VALUE, pnlParam.getPreferredSize().height));
        
        
        
        
        
        
        
        
        JPanel pnlBorders = new JPanel(new GridBagLayout());
        pnlBorders.setBorder(new TitledBorder("Coordinate System"));

        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.weightx = 0;
        gbc1.anchor = GridBagConstraints.WEST;
        
        // Pixel count is width times height from the model; the observer recomputes it on every
        // model notification.
        int pixels = model.getW() * model.getH();
           
        // Each bound is shown as the model value divided by the resolution in float arithmetic, so
        // an xMin of -400 with resolution 100 shows -4.0, and a resolution of 0 shows Infinity or
        // NaN instead of throwing.
        final JLabel xmin = new JLabel(String.valueOf(model.getxMin()*1f/model.getResolution()));
        final JLabel xmax = new JLabel(String.valueOf(model.getxMax()*1f/model.getResolution()));
        final JLabel ymin = new JLabel(String.valueOf(model.getyMin()*1f/model.getResolution()));
        final JLabel ymax = new JLabel(String.valueOf(model.getyMax()*1f/model.getResolution()));
        final JLabel lblPixels = new JLabel("pixels = " + pixels);
        final JLabel lblWarning = new JLabel("");
        lblWarning.setForeground(Color.RED);
                
        // Runs on every model notification and recomputes the four bounds and the pixel count. The
        // red warning appears only above 10,000,000 pixels: 4000 x 3000 = 12,000,000 shows it, and
        // 3000 x 3000 = 9,000,000 clears it.
        model.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                xmin.setText(String.valueOf(model.getxMin()*1f/model.getResolution()));
                xmax.setText(String.valueOf(model.getxMax()*1f/model.getResolution()));
                ymin.setText(String.valueOf(model.getyMin()*1f/model.getResolution()));
                ymax.setText(String.valueOf(model.getyMax()*1f/model.getResolution()));
                
                int pixels = model.getW() * model.getH();
                lblPixels.setText("pixels = " + pixels);
                if(pixels>10000000){
                    lblWarning.setText("Reduce \"Pixels per unit\"");
                }else{
                    lblWarning.setText("");
                }
            }
        });

        // ---- xmin   |    xmax   
        gbc1.gridy = 0;

        gbc1.gridx = 0;
        gbc1.insets = new Insets(2, 15, 0, 0);
        pnlBorders.add(new JLabel("xmin = "), gbc1);
        
        gbc1.gridx = 1; 
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.insets = new Insets(2, 0, 0, 0);
        pnlBorders.add(xmin, gbc1);

        gbc1.fill = GridBagConstraints.NONE;
        gbc1.gridx = 2;
        pnlBorders.add(new JLabel("xmax = "), gbc1);

        gbc1.gridx = 3;
        gbc1.fill = GridBagConstraints.NONE;
        pnlBorders.add(xmax, gbc1);
        
        // ---- ymin   |    ymax
       
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.gridy++;

        gbc1.gridx = 0;
        gbc1.insets = new Insets(2, 15, 0, 0);
        pnlBorders.add(new JLabel("ymin = "), gbc1);
        
        gbc1.gridx = 1;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.insets = new Insets(2, 0, 0, 0);
        pnlBorders.add(ymin, gbc1);

        gbc1.fill = GridBagConstraints.NONE;
        gbc1.gridx = 2;
        pnlBorders.add(new JLabel("ymax = "), gbc1);
        
        gbc1.gridx = 3;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        pnlBorders.add(ymax, gbc1);
        
        // ----- pixels
        
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.gridy++;
        
        // The pixel label spans columns 0 and 1. The warning starts at column 2 with the same
        // width of 2, and gridwidth is reset to 1 afterwards.
        gbc1.gridwidth = 2;
        gbc1.gridx = 0;
        gbc1.insets = new Insets(2, 15, 0, 0);
        pnlBorders.add(lblPixels, gbc1);
        
        gbc1.insets = new Insets(2, 0, 0, 0);
        gbc1.gridx = 2;
        pnlBorders.add(lblWarning, gbc1);
        
        // ----- widen last column
        gbc1.gridwidth = 1;
        // An empty label in column 4 with weightx 1 absorbs extra width in its own row, keeping
        // columns 0 to 3 at their natural width.
        gbc1.gridy++;
        gbc1.gridx = 4;
        gbc1.weightx = 1;
        pnlBorders.add(new JLabel(""), gbc1);
        // ----- minimum width of the first two columns
        gbc1.gridy++;
        gbc1.gridx = 0;
        gbc1.gridwidth = 2;
        gbc1.weightx = 0;
        // A 125-pixel strut across columns 0 and 1 keeps those columns from narrowing below that
        // width when the bound values are short.
        pnlBorders.add(Box.createHorizontalStrut(125), gbc1); // min size
        pnlBorders.setMaximumSize(new Dimension(Integer.MAX_VALUE, pnlBorders.getPreferredSize().height));        
        
        
        
        

        pnlProgress = new PnlProgress(model);

        
        
        
        
        JPanel pnlGenerate = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        
        btnGen = new JButton("Start");
        btnPause = new JButton("Pause");
        btnSave = new JButton("Save");
        // Pause stays disabled until Start moves the model out of STOPPED.
        btnPause.setEnabled(false);
        btnGen.setPreferredSize(new Dimension(70, -1));
        btnGen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Start acts only from STOPPED: it locks a, b, c, resolution and Rand, enables
                // Pause, and then sets RUNNING. Stop acts from RUNNING or PAUSED: it sets STOPPED
                // and then unlocks the same controls. A click while the state is RESUMING does
                // nothing, and the x(0) and y(0) fields stay editable in every state.
                if (model.getState() == State.STOPPED) {
                	txfVala.setEditable(false);
                	txfValb.setEditable(false);
                	txfValc.setEditable(false);
                	btnRand.setEnabled(false);
                	txfResolution.setEditable(false);
                    btnGen.setText("Stop");
                    btnPause.setText("Pause");
                    btnPause.setEnabled(true);
                    model.setState(State.RUNNING);
                } else
                if (model.getState() == State.RUNNING || model.getState() == State.PAUSED) {
                    btnGen.setText("Start");
                    btnPause.setEnabled(false);
                    model.setState(State.STOPPED);
                	txfVala.setEditable(true);
                	txfValb.setEditable(true);
                	txfValc.setEditable(true);
                	btnRand.setEnabled(true);
                	txfResolution.setEditable(true);
                }
            }
        });
        btnPause.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // RUNNING goes to PAUSED with the label "Resume"; PAUSED goes to RESUMING with the
                // label "Pause". Any other state reaches the throw.
                if (model.getState() == State.RUNNING) {
                    btnPause.setText("Resume");
                    model.setState(State.PAUSED);
                } else
                if (model.getState() == State.PAUSED) {
                    btnPause.setText("Pause");
                    model.setState(State.RESUMING);
                } else
                    throw new RuntimeException("This shoudl not happen");
            }
        });
        btnSave.addActionListener(new ActionListener() {
            // One ImageSaver is created per listener and reused for every save; each call receives
            // the whole model.
            private ImageSaver imageSaver = new ImageSaver();
            @Override
            public void actionPerformed(ActionEvent e) {
                imageSaver.save(model);
            }
        });
                
        // With a non-zero row count, GridLayout ignores the column count, so the three buttons
        // share one row in equal-width cells.
        JPanel pnlGenerateHelper = new JPanel(new GridLayout(1, 2));
        pnlGenerateHelper.add(btnGen);
        pnlGenerateHelper.add(btnPause);
        pnlGenerateHelper.add(btnSave);
        // Freezing minimum and preferred size at the current preferred size keeps FlowLayout from
        // shrinking the button row.
        pnlGenerateHelper.setMinimumSize(pnlGenerateHelper.getPreferredSize());
        pnlGenerateHelper.setPreferredSize(pnlGenerateHelper.getPreferredSize());

        pnlGenerate.add(pnlGenerateHelper);
        
        
        

        JPanel pnlColorMode = new JPanel(new GridBagLayout());
        pnlColorMode.setBorder(new TitledBorder("Color Model"));

        cmbColorMode = new JComboBox<>(ColorModeImpl.values());
        // The initial selection is set before the action listener is attached. Otherwise the
        // listener would call cmpHistogram.refresh() while cmpHistogram is still null, since it is
        // created further down.
        cmbColorMode.setSelectedItem(model.getColorMode());
        cmbColorMode.setMaximumSize(new Dimension(Integer.MAX_VALUE, cmbColorMode.getPreferredSize().height));

        // The slider spans 0 to 100 and starts at the model's percentile, matching the percent
        // shown in the label.
        final JSlider splPercentile = new JSlider(0, 100, model.getMaxPercentile());
        final JLabel lblPercentile = new JLabel("Color Percentile ("+model.getMaxPercentile()+"%):");
        
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        gbc2.weightx = 1;
        gbc2.anchor = GridBagConstraints.EAST;
        gbc2.insets = new Insets(2, 15, 0, 10); 
        pnlColorMode.add(cmbColorMode, gbc2);
        
        gbc2.gridy = 1;
        gbc2.insets = new Insets(7, 15, 0, 10); 
        pnlColorMode.add(lblPercentile, gbc2);

        gbc2.gridy = 2;
        gbc2.insets = new Insets(2, 15, 0, 10); 
        pnlColorMode.add(splPercentile, gbc2);
        
        cmbColorMode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Writes the chosen mode into the model and redraws the histogram; this also runs
                // when refresh() or the mouse wheel changes the selection.
                model.setColorMode(cmbColorMode.getItemAt(cmbColorMode.getSelectedIndex()));
                cmpHistogram.refresh();
            }
        });
        cmbColorMode.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // The wheel rotation is added to the current index and clamped to the range 0 to
                // count - 1. At index 0 a rotation of -1 stays at 0, and at the last index a
                // rotation of +1 stays there.
                int rot = e.getWheelRotation();
                int nextIndex = cmbColorMode.getSelectedIndex() + rot;
                nextIndex = Math.max(nextIndex, 0);
                nextIndex = Math.min(nextIndex, cmbColorMode.getItemCount() - 1);
                cmbColorMode.setSelectedIndex(nextIndex);
            }
        });

        splPercentile.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Runs on each slider value change, including during a drag. The label is rebuilt
                // from the model's value rather than the slider's, so it shows whatever the model
                // stores.
                model.setMaxPercentile(splPercentile.getValue());
                lblPercentile.setText("Color Percentile ("+model.getMaxPercentile()+"%):");
                    
                cmpHistogram.refresh();
            }
        });


        pnlColorMode.setMaximumSize(new Dimension(Integer.MAX_VALUE, pnlColorMode.getPreferredSize().height));
        
        
        
        

        // Created after the combo and slider listeners that use this field; those listeners run
        // only on later user events, once the field is set.
        cmpHistogram = new CmpHistogram(model);
        JPanel pnlHistogram = new JPanel(new BorderLayout());
        pnlHistogram.setBorder(new TitledBorder("Color Histogram"));
        pnlHistogram.add(cmpHistogram);
        // Height is capped at 200 pixels, so the histogram can widen but grows no taller than
        // that.
        pnlHistogram.setMaximumSize(new Dimension(Integer.MAX_VALUE, 200));

        
        
        
        
        
        // Panels appear top to bottom in this order.
        add(pnlFormula);
        add(pnlParam);
        add(pnlBorders);
        add(pnlProgress);
        add(pnlColorMode);
        add(pnlHistogram);
        add(pnlGenerate);
        add(Box.createVerticalBox());
    }







    
    

    /**
     * Label/value grid showing run statistics. It reads the model at construction and again only
     * when refresh() is called from the outer refresh().
     */
    private static class PnlProgress extends JPanel {
        private Model model;
        private JLabel lblSteps;
        private JLabel lblTime;
        private JLabel lblMax;
        private JLabel lblNonZero;
        private JLabel lblXn;
        private JLabel lblYn;

        private PnlProgress(Model model) {
            super(new GridBagLayout());
            this.model = model;

            setBorder(new TitledBorder("Progress"));

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 1;
            gbc.insets = new Insets(2, 15, 0, 10);   
            gbc.anchor = GridBagConstraints.WEST;
            
            // The initial text is the raw point count, while refresh() replaces it with the count
            // divided by 1,000,000 followed by "millions".
            lblSteps = new JLabel(String.valueOf(model.getReady()));
            lblTime = new JLabel("0.0 s");
            lblMax = new JLabel(String.valueOf(model.getMax()));
            lblNonZero = new JLabel(String.valueOf(model.getNonzero()));
            lblXn = new JLabel(String.valueOf(model.getLastX()));
            lblYn = new JLabel(String.valueOf(model.getLastY()));
            
            gbc.gridy = 0;
            gbc.weightx = 0;
            add(new JLabel("Computed points:"), gbc);
            gbc.gridx = 1;        
            add(lblSteps, gbc);
            gbc.gridy++;
            gbc.gridx = 0;
            gbc.weightx = 0;
            add(new JLabel("Time:"), gbc);
            gbc.gridx = 1;        
            gbc.weightx = 1;
            add(lblTime, gbc);
            gbc.gridy++;            
            gbc.gridx = 0;
            gbc.weightx = 0;
            add(new JLabel("x(n):"), gbc);
            gbc.gridx = 1;        
            gbc.weightx = 1;
            add(lblXn, gbc);
            gbc.gridy++;            
            gbc.gridx = 0;
            gbc.weightx = 0;
            add(new JLabel("y(n):"), gbc);
            gbc.gridx = 1;
            gbc.weightx = 1;
            add(lblYn, gbc);
            gbc.gridy++;            
            gbc.gridx = 0;
            gbc.weightx = 0;
            add(new JLabel("Max:"), gbc);
            gbc.gridx = 1;
            gbc.weightx = 1;
            add(lblMax, gbc);
            gbc.gridy++;            
            gbc.gridx = 0;
            gbc.weightx = 0;
            add(new JLabel("Non-zero pixels:"), gbc);
            gbc.gridx = 1;
            gbc.weightx = 1;
            add(lblNonZero, gbc);
            setMaximumSize(new Dimension(Integer.MAX_VALUE, getPreferredSize().height));
        }

        private void refresh() {
            // Coordinates are rounded to six decimals, so 0.12345678 becomes Math.round(123456.78)
            // / 1e6 = 0.123457.
            lblSteps.setText(model.getReady()/1000000+" millions");
            lblMax.setText(String.valueOf(model.getMax()));
            lblNonZero.setText(String.valueOf(model.getNonzero()));
            lblXn.setText(String.valueOf(Math.round(model.getLastX()*1e6)/1e6));
            lblYn.setText(String.valueOf(Math.round(model.getLastY()*1e6)/1e6));

            
            
            // Elapsed time is the stored additional time plus the live span since the start
            // timestamp when that timestamp is non-zero. When both are 0 the label shows "0.0 s".
            long startTs = model.getStartTimestamp();
            long addTime = model.getAdditionalTime();

            if (startTs == 0 && addTime == 0) {
                lblTime.setText("0.0 s");
            } else {        
                long dt = addTime;
                if (startTs != 0)
                    dt += System.currentTimeMillis() - startTs;
                // For example, dt = 3,725,400 ms gives second = 3725, minute = 62 and hour = 1,
                // shown as "1 h 2 min 5.4 s". Minutes print whenever the total minutes are above
                // 0, so exactly 3,600,000 ms shows "1 h 0 min 0.0 s".
                long second = dt / 1000;
                long minute = second / 60;
                long hour = minute / 60;
                lblTime.setText((hour > 0 ? hour + " h " : "") +
                                (minute > 0 ? minute % 60 + " min " : "") +
                                second % 60 + "." + dt/100 % 10 + " s");
            }
        }
    }
    
    
    
    
    /**
     * Updates the progress panel and the histogram, then re-syncs the combo when the model's
     * colour mode differs by reference from the selected item. setSelectedItem then runs the
     * combo's action listener, which writes the same mode back into the model and redraws the
     * histogram again.
     */
    public void refresh() {
        pnlProgress.refresh();
        cmpHistogram.refresh();
        ColorMode cm = model.getColorMode();

        if ( cm != cmbColorMode.getItemAt(cmbColorMode.getSelectedIndex()) ) {
            cmbColorMode.setSelectedItem(cm);
        }
    }
}
