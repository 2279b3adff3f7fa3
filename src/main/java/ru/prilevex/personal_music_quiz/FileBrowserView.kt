/*
 * Shows a dialog for browsing directories, starting at a given path and going up to a list of
 * storage volumes. The init block collects the mounted volume roots and builds the list view.
 * onCreate then fills the list and adds the up button to the header. Tapping a directory descends
 * into it, and the up button climbs to the parent. Climbing from a storage root, or from a path
 * that no longer exists, lists the roots themselves instead. getCurrentPath exposes the path
 * currently shown.
 */
package ru.prilevex.personal_music_quiz

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.storage.StorageManager
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.HashSet
import java.util.StringTokenizer

class FileBrowserView(
        private val start: String, context: Context) : BaseDialog(context), View.OnClickListener {
    private var currentPath: String? = null
    private val activity: Main = context as Main
    private val entries = ArrayList<String>()
    /**
     * These roots are the top level: loadDirectory will not climb above any of them, and lists
     * them when it reaches the top.
     */
    private var storageRoots = arrayOf<File>()
    private val topButton = ThemedIconButton("vrh", activity)

    init {
        topButton.setOnClickListener(this)
        // On API 24 and later, the volume list is read through reflection on StorageVolume, and
        // only volumes whose state is mounted are kept.
        if (Build.VERSION.SDK_INT >= 24) {
            val sm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val svClass = Class.forName("android.os.storage.StorageVolume")
            val svl = sm.javaClass.getMethod("getVolumeList").invoke(sm) as Array<*>
            for(sv in svl) {
                val state = svClass.getMethod("getState").invoke(sv) as String
                if(state == Environment.MEDIA_MOUNTED) {
                    val path = svClass.getMethod("getPath").invoke(sv) as String
                    storageRoots = storageRoots.plus(File(path))
                }
            }
        }
        else
        {
            // The set drops duplicates when the primary external storage also shows up as a mount
            // line.
            val files = HashSet<File>()
            files.add(Environment.getExternalStorageDirectory())
            BufferedReader(FileReader("/proc/mounts")).use { procMounts ->
                procMounts.lineSequence().filter {MountPointFilter.isMountPoint(it)}.forEach { line ->
                    val tokens = StringTokenizer(line, " ")
                    // In a /proc/mounts line, the first space-separated field is the device and
                    // the second is the mount point.
                    tokens.nextToken() // device
                    files.add(File(tokens.nextToken())) // mount point
                }
            }
            storageRoots = files.toTypedArray()
        }
        val listView = ListView(activity)
        listView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
        listView.setOnItemClickListener { _, _, position, _ ->
            val file = File(entries[position])
            // Any item click re-enables the up button, including a click on a plain file.
            if(!topButton.isEnabled) topButton.isEnabled = true
            if(file.isDirectory) loadDirectory(file, false)
        }
        setCustomView(listView)
    }

    private fun loadDirectory(directory: File, up: Boolean) {
        var files: Array<File>?
        entries.clear()
        // For example, pressing up while at a root such as the primary storage path makes this
        // false, so the root list is shown.
        if (directory.exists() && !(storageRoots.contains(directory) && up)) {
            val dir = if (up) {
                directory.parentFile
            } else {
                directory
            }
            currentPath = dir.path
            files = dir.listFiles()
        } else {
            // At the top, currentPath holds the localized label, not a real path; the up button is
            // disabled so it is never turned into a File.
            currentPath = activity.resources.getString(R.string.top)
            topButton.isEnabled = false
            files = storageRoots
        }
        if (files != null)
            for (file in files)
                entries.add(file.path)
        setTitle(currentPath)
        (getCustomView() as ListView).adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, entries)
    }

    fun getCurrentPath(): String? {
        return currentPath
    }

    override fun onClick(v: View?) {
        if(v == topButton){
            // Passing up=true makes loadDirectory list the parent of currentPath.
            loadDirectory(File(currentPath), true)
        } else {
            super.onClick(v)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is filled here, so loadDirectory's getCustomView lookup runs only after the view set
        // in init exists.
        loadDirectory(File(start), false)
        findViewById<LinearLayout>(R.id.qShapka).addView(topButton)
    }

    private object MountPointFilter {
        /**
         * Keeps vold block-device mounts that mention vfat or /mnt, and rejects secure, asec, obb,
         * device-mapper and tmpfs entries.
         */
        fun isMountPoint(line: String): Boolean {
            return (
                    (line.contains("vfat") || line.contains("/mnt")) &&
                            line.contains("/dev/block/vold") &&
                            !line.contains("/mnt/secure") &&
                            !line.contains("/mnt/asec") &&
                            !line.contains("/mnt/obb") &&
                            !line.contains("/dev/mapper") &&
                            !line.contains("tmpfs"))
        }
    }
}
