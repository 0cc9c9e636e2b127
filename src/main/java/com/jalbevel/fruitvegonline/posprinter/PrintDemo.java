package com.jalbevel.fruitvegonline.posprinter;

import com.jalbevel.fruitvegonline.SampleCodeforEpsonComActivity;

/**
 * "POS Machine" printer screen. Takes the "print" extra and sends it to the network printer as
 * ESC/POS, exactly as SampleCodeforEpsonComActivity does.
 */
public class PrintDemo extends SampleCodeforEpsonComActivity {
}
