/*
 * Offers a dialog of four fisheye styles and turns the picked row into a configured GPUImage
 * filter, passed back through OnGpuImageFilterChosenListener. showDialog fills a FilterList whose
 * name and type lists stay in step, so a dialog row index maps to a filter type.
 * createFilterForType chooses constructor arguments by type and by camera versus still picture.
 * FilterAdjuster maps a 0–100 percentage onto the radius of the two filter classes it recognises.
 */
package com.pelvara.android.instafisheyecamera.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereStyle2Filter;
import jp.co.cyberagent.android.gpuimage.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSphereStyle2RefractionFilter;

public class GPUImageFilterTools {

	/**
	 * iscamera and runScale are only captured here; the filter is built when a row is clicked.
	 */
	public static void showDialog(final Context context, final OnGpuImageFilterChosenListener listener, final boolean iscamera, final float runScale) {
		final FilterList filters = new FilterList();
		// Row order is dialog order, so row 0, "STYLE 1", maps to CRYSTAL_BALL.
		filters.addFilter("STYLE 1", FilterType.CRYSTAL_BALL);
		filters.addFilter("STYLE 2", FilterType.SPHERE_REFRACTION);
		filters.addFilter("STYLE 3", FilterType.HOLE_FISHEY);
		filters.addFilter("STYLE 4", FilterType.GLASS_SPHERE);


		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Choose a filter");
		builder.setItems(filters.names.toArray(new String[filters.names.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// item indexes filters.filters because addFilter appends to both lists together.
				listener.onGpuImageFilterChosenListener(createFilterForType(context, filters.filters.get(item),iscamera, runScale));
			}
		});
		builder.create().show();
	}

	private static GPUImageFilter createFilterForType(final Context context, final FilterType type, final boolean iscamera, final float runScale) {
		switch (type) {
		case SPHERE_REFRACTION:
			// Camera filters get GPUImage.FISHEYERADIUS and pictures get FISHEYERADIUSFORPICTURE;
			// runScale, centre and last argument match in both branches.
			if(iscamera){
				return  new GPUImageSphereRefractionFilter(runScale, GPUImage.FISHEYERADIUS, new PointF(.5f, .5f), .5f);
			}else{
				return  new GPUImageSphereRefractionFilter(runScale, GPUImage.FISHEYERADIUSFORPICTURE, new PointF(.5f, .5f), .5f);
			}

		case GLASS_SPHERE:
			if(iscamera){
				return new GPUImageGlassSphereFilter(runScale, GPUImage.FISHEYERADIUS, new PointF(.5f,.5f), .5f);
			}else{
				return new GPUImageGlassSphereFilter(runScale, GPUImage.FISHEYERADIUSFORPICTURE, new PointF(.5f,.5f), .5f);
			}

		case HOLE_FISHEY:
			if(iscamera){
				return  new GPUImageSphereStyle2RefractionFilter(runScale, GPUImage.FISHEYERADIUS, new PointF(.5f,.5f), -.71f);
			}else{
				return  new GPUImageSphereStyle2RefractionFilter(runScale, GPUImage.FISHEYERADIUSFORPICTURE, new PointF(.5f,.5f), -.71f);
			}

			case CRYSTAL_BALL:
				if(iscamera){
					// This constructor takes the centre first, and camera versus picture differs
					// only by the literal .28 versus .3975.
					return  new GPUImageGlassSphereStyle2Filter(new PointF(.5f,.5f), .28f, runScale, .71f);
				}else{
					return  new GPUImageGlassSphereStyle2Filter(new PointF(.5f,.5f), .3975f, runScale, .71f);
				}

		default:
			// Reached only if a FilterType constant has no case above.
			throw new IllegalStateException("No filter of that type!");
		}

	}

	public static class FilterAdjuster {
		private final Adjuster<? extends GPUImageFilter> adjuster;

		/**
		 * Picks the adjuster by the filter's runtime class; a filter of neither class gets a null
		 * adjuster, so adjust does nothing.
		 */
		public FilterAdjuster(final GPUImageFilter filter) {
			if (filter instanceof GPUImageSphereRefractionFilter)
				adjuster = new SphererefractiveAdjuster().filter(filter);
			else if (filter instanceof GPUImageGlassSphereFilter)
				adjuster = new GlassSphereAdjuster().filter(filter);
			else
				adjuster = null;
		}

		public void adjust(final int percentage) {
			if (adjuster != null)
				adjuster.adjust(percentage);
		}

		private abstract class Adjuster<T extends GPUImageFilter> {
			private T filter;

			@SuppressWarnings("unchecked")
			public Adjuster<T> filter(final GPUImageFilter filter) {
				this.filter = (T)filter;
				return this;
			}

			public T getFilter() {
				return filter;
			}

			public abstract void adjust(int percentage);

			/**
			 * Linear interpolation: percentage 50 from 0 to 1 gives 0.5; nothing clamps, so 150
			 * gives 1.5.
			 */
			protected float range(final int percentage, final float start, final float end) {
				return (end - start) * percentage / 100.0f + start;
			}
		}

		private class SphererefractiveAdjuster extends Adjuster<GPUImageSphereRefractionFilter> {
			@Override
			public void adjust(final int percentage) {
				getFilter().setRadius(range(percentage, 0.0f, 1.0f));
			}
		}

		private class GlassSphereAdjuster extends Adjuster<GPUImageGlassSphereFilter> {

			@Override
			public void adjust(int percentage) {
				getFilter().setRadius(range(percentage, 0.0f, 1.0f));
			}

		}
	}

	private static class FilterList {
		/**
		 * Parallel lists; in this code only addFilter writes them, keeping equal length and
		 * matching order.
		 */
		public List<String> names = new LinkedList<String>();
		public List<FilterType> filters = new LinkedList<FilterType>();

		public void addFilter(final String name, final FilterType filter) {
			names.add(name);
			filters.add(filter);
		}
	}

	private enum FilterType {
		SPHERE_REFRACTION, GLASS_SPHERE, HOLE_FISHEY, CRYSTAL_BALL
	}

	public interface OnGpuImageFilterChosenListener {
		public void onGpuImageFilterChosenListener(final GPUImageFilter filter);
	}

}
