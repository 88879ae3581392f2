package PelvoNia;

/**
 * A small preview of a fractal; FractalSpec only carries a reference to one.
 */
public class ThumbNailProducer {
}
