// Stand-in for the cast sink SDK's experiment switches (com.ss.cast.sink.Experiment); the app
// only receives it through GardaLorSink.getExperiment.
package com.ss.cast.sink;

public class Experiment {}
