/*
 * Keeps one current Eclipse project in static fields, set by setProject, and derives from it
 * folder handles, absolute path strings ending in "/", and classpath URL arrays. It also runs full
 * builds and tree refreshes inside the active workbench window. Because the state is static, every
 * caller sees the same current project. Before setProject is called, the project-based getters
 * return null, and getClasspath falls back to a folder under the working directory.
 */
package com.lanmelio.devs.util;

import com.lanmelio.devs.core.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;

/**
 * Resolves the folders, paths and classpaths of the current project.
 */
public class PathHelper { 
	private static Logger log = Logger.getLogger(PathHelper.class);
	
	/**
	 * Stays null until setProject runs; each project-based getter checks it and returns null.
	 */
	private static IProject project = null;
	
	/**
	 * Set together with project through JavaCore.create. Both classpath methods choose their
	 * branch on whether it is null.
	 */
	private static IJavaProject javaProject;

	/**
	 * Contains the current project only for the duration of the no-argument buildProject call.
	 */
	private static HashSet<IProject> uiProjects = new HashSet<IProject>();

	public static void buildProject() {
		// Takes a local snapshot so that the add, the build and the remove all use the same
		// project reference.
		final IProject myProject = project;
		uiProjects.add(myProject);
		buildProject(myProject,true);
		uiProjects.remove(myProject);
	}
	public static void buildProject(final IProject myProject,boolean shouldBlock) {
		// A null project returns without building and without touching the workbench.
		if(myProject == null)
			return;
		
		IRunnableWithProgress buildRun = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				Log.debug("PathHelper: Building project "+myProject.getName());
				
				// Full build of the project
				try {
					// CoreException is only printed, so callers cannot tell whether the build
					// succeeded.
					myProject.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		};
		
		// Run the project build
		try {
			// fork=false runs the build in the calling thread, and cancelable=false gives the
			// progress dialog no cancel.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(false, false, buildRun);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static IFolder getAnimationFolder(){
		if(project == null)
			return null;
		// Resolves to src/Models/animation under the project. The sibling getters differ only in
		// the last folder name.
		return project.getFolder("src").getFolder("Models").getFolder("animation");
	}
	public static String getAnimationFolderStr() {
		// Gives the absolute location in portable form with forward slashes, plus a trailing "/",
		// for example "C:/ws/P/src/Models/animation/".
		return (getAnimationFolder() == null ? null : getAnimationFolder().getLocation().toPortableString() + "/");
	}
	public static IFolder getBinFolder(){
		if(project == null)
			return null;
		return project.getFolder("bin");
	}
	public static String getBinFolderStr(){
		return (getBinFolder() == null ? null : getBinFolder().getLocation().toPortableString() + "/");
	}
	public static URL getBinFolderURL(){
		if(project == null)
			return null;

		try {
			// The trailing "/" makes a URLClassLoader treat the URL as a directory rather than a
			// jar.
			return new URL(getBinFolder().getLocationURI().toURL().toString()+"/");
		} catch (MalformedURLException e) {
			log.error("Malformed URL while getting bin folder URL",e);
			return null;
		}
	}
	public static URL[] getClasspath(){
		if(javaProject == null ) {
			// Without a Java project, each direct child of <user.dir>/bin/Models/java becomes a
			// URL. If that path is not a directory, an empty array is returned.
			List<URL> urlList =  new ArrayList<>();
			String rootpath = System.getProperty("user.dir");
			System.out.println("rootpath : " + rootpath);
			String classfolder = rootpath + File.separator + "bin" + File.separator + "Models" + File.separator + "java";
			File  file = new File(classfolder);
			if(file.isDirectory()) {
				File[] filelist = file.listFiles();
				for(File f : filelist) {
					try {
						urlList.add(f.toURI().toURL());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}
			URL[] urls = new URL[urlList.size()];
			int i=0;
			for(URL url : urlList) {
				urls[i++] = url;
			}
			return urls;
		}else {
			try {
				// Passing true skips entries that cannot be resolved instead of failing.
				IClasspathEntry[] entries = javaProject.getResolvedClasspath(true);
				URL[] urls =new URL[entries.length];
				// Slot 0 receives the bin folder URL in place of the first resolved entry, and the
				// loop starts at 1. Example: three entries give [bin, url(e1), url(e2)].
				urls[0]=getBinFolderURL();
				IWorkspaceRoot root = project.getWorkspace().getRoot();
				for (int i = 1; i < entries.length; i++) {
					IPath path;
					// A source entry with its own output location contributes that output folder,
					// where its compiled classes go. Every other entry contributes its own path.
					if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE && entries[i].getOutputLocation()!=null)
						path = entries[i].getOutputLocation();
					else
						path=entries[i].getPath();
					URL url;
					// Workspace paths are resolved to the location of their resource, e.g.
					// "/P/bin" becomes "<location of P>/bin". Other paths are used as absolute file
					// system paths, or resolved against the project location if relative.
					if (root.exists(path)) {
						url = root.findMember(path).getLocation().toFile().toURI().toURL();
					} else {
						if (path.isAbsolute())
							url = path.toFile().toURI().toURL();
						else
							url = project.getLocation().append(path).toFile().toURI().toURL();
					}
					System.out.println("url : " + url);
					urls[i] = url;
				}
				return urls;
			} catch (JavaModelException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// Reached only after an exception was printed. Callers get null here, but an empty
			// array from the fallback branch.
			return null;
		}
	}
	public static URL[] getClasspathWithLib(){
		// Unlike getClasspath, this returns null when no Java project is set.
		if(javaProject == null ) {
			return null ;
		}else {
			List<URL> urlList = new ArrayList<>();
			try {
				IClasspathEntry[] entries = javaProject.getResolvedClasspath(true);
				// Builds the same bin-first list as getClasspath, then appends the lib files.
				urlList.add(getBinFolderURL());
				IWorkspaceRoot root = project.getWorkspace().getRoot();
				for (int i = 1; i < entries.length; i++) {
					IPath path;
					if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE && entries[i].getOutputLocation()!=null)
						path = entries[i].getOutputLocation();
					else
						path=entries[i].getPath();
					URL url;
					if (root.exists(path)) {
						url = root.findMember(path).getLocation().toFile().toURI().toURL();
					} else {
						if (path.isAbsolute())
							url = path.toFile().toURI().toURL();
						else
							url = project.getLocation().append(path).toFile().toURI().toURL();
					}
					System.out.println("url : " + url);
					urlList.add(url);
				}
				String projectRoot = getProject().getLocation().toPortableString()+"/";
				String libPath = projectRoot+"lib";
				File libFile = new File(libPath);
				// Every direct child of <project>/lib is added in listFiles order, without
				// recursing and without filtering by file type.
				if(libFile.exists() && libFile.isDirectory()) { // add all files in lib
					File[] childrenFile = libFile.listFiles();
					for(File file : childrenFile) {
						URL fileUrl = file.toURI().toURL();
						System.out.println("fileUrl : " + fileUrl );
						urlList.add(fileUrl);
					}
				}

				URL[] urls = new URL[urlList.size()];
				// The array is sized to the list, so toArray fills it and returns it unchanged.
				urlList.toArray(urls);
				return urls;
			} catch (JavaModelException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	public static IFolder getDnlFolder(){
		if(project == null)
			return null;
		return project.getFolder("src").getFolder("Models").getFolder("dnl");
	}
	public static String getDnlFolderStr(){
		return (getDnlFolder() == null ? null : getDnlFolder().getLocation().toPortableString() + "/");
	}
	public static IFolder getDocFolder(){
		if(project == null)
			return null;
		return project.getFolder("src").getFolder("Models").getFolder("doc");
	}
	public static String getDocFolderStr(){
		return (getDocFolder() == null ? null : getDocFolder().getLocation().toPortableString() + "/");
	}
	
	public static IFolder getFeedbackFolder() {
		if (project == null)
			return null;
		return project.getFolder("src").getFolder("Models").getFolder("feedback");
	}
	
	public static String getFeedbackFolderStr() {
		return (getFeedbackFolder() == null ? null : getFeedbackFolder().getLocation().toPortableString() + "/");
	}
	public static IFolder getJavaFolder(){
		if(project == null)
			return null;
		return project.getFolder("src").getFolder("Models").getFolder("java");
	}
	public static String getJavaFolderStr(){
		return (getJavaFolder() == null ? null : getJavaFolder().getLocation().toPortableString() + "/");
	}
	public static IFolder getPesFolder(){
		if(project == null)
			return null;
		return project.getFolder("src").getFolder("Models").getFolder("pes");
	}
	public static String getPesFolderStr(){
		return (getPesFolder() == null ? null : getPesFolder().getLocation().toPortableString() + "/");
	}
	public static IProject getProject() {
		return project;
	}
	public static String getProjectRoot() {
		if(project == null)
			return null;
		return project.getLocation().toPortableString()+"/";
	}
	public static IFolder getSesFolder(){
		if(project == null)
			return null;
		return getSesFolder(project);
	}
	/**
	 * Takes an explicit project so a caller can locate the ses folder of a project other than the
	 * current one.
	 */
	public static IFolder getSesFolder(IProject project) {
		if(project == null)
			return null;
		return project.getFolder("src").getFolder("Models").getFolder("ses");
	}
	public static String getSesFolderStr() {
		return (getSesFolder() == null ? null : getSesFolder().getLocation().toPortableString() + "/");
	}
	public static IFolder getSrcFolder() {
		if(project == null)
			return null;
		return project.getFolder("src");
	}
	public static String getSrcFolderStr() {
		return (getSrcFolder() == null ? null : getSrcFolder().getLocation().toPortableString() + "/");
	}
	public static IFolder getTestFolder(){
		if(project == null)
			return null;
		return project.getFolder("src").getFolder("Models").getFolder("test");
	}
	public static String getTestFolderStr(){
		return (getTestFolder() == null ? null : getTestFolder().getLocation().toPortableString() + "/");
	}
	
	public static IFolder getTxtFolder(){
		if(project == null)
			return null;
		return project.getFolder("src").getFolder("Models").getFolder("txt");
	}
	public static String getTxtFolderStr(){
		return (getTxtFolder() == null ? null : getTxtFolder().getLocation().toPortableString() + "/");
	}
	public static String getWorkspaceRoot(){
		// Does not depend on the current project; it reads the location of the workspace root.
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().toPortableString()+"/";
	}
	
	public static IFolder getXmlFolder(){
		if(project == null)
			return null;
		return project.getFolder("src").getFolder("Models").getFolder("xml");
	}
	public static String getXmlFolderStr(){
		return (getXmlFolder() == null ? null : getXmlFolder().getLocation().toPortableString() + "/");
	}
	
	/**
	 * Works like buildProject but refreshes, so the workspace picks up file-system changes
	 * anywhere in the project tree.
	 */
	public static void refreshProject() {
		if(project == null)
			return;
		
		final IProject myProject = project;
		IRunnableWithProgress refreshRun = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				Log.debug("PathHelper: Building project "+myProject.getName());
				
				// Refresh the whole project tree
				try {
					myProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		};
		
		// Run the project refresh
		try {
			// Runs in the calling thread without cancel, the same way the build does.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(false, false, refreshRun);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static void setProject(IProject currentProject) {
		PathHelper.project = currentProject;
		// Both fields are replaced together, so the folder getters and the classpath methods
		// always refer to the same project.
		PathHelper.javaProject = JavaCore.create(currentProject);
	}
}
