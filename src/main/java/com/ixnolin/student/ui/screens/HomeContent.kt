package com.ixnolin.student.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnolin.student.data.model.Announcement
import com.ixnolin.student.data.model.AttendanceMarked
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun HomeContent(
    innerPadding: PaddingValues,
    studentName: String?,
    regNo: String?,
    announcements: List<Announcement>,
    attendanceStats: Map<String, Triple<Int, Int, Float>>,
    showDialog: Boolean,
    onShowDialog: (Boolean) -> Unit,
    selectedCourse: String?,
    onSelectCourse: (String?) -> Unit,
    attendanceHistory: List<AttendanceMarked>,
    courseTotals: Map<String, Int>,
    onNavigateToAnnouncements: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Card(
            modifier = Modifier.fillMaxWidth().clickable { onShowDialog(true) },
            shape = RoundedCornerShape(30.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary)
        ) {
            Column(modifier = Modifier.padding(24.dp)) {
                Text(studentName ?: "Student", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
                Text(regNo ?: "No registration number", style = MaterialTheme.typography.bodyMedium)
            }
        }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            SectionTitle("Latest Announcements")
            TextButton(onClick = onNavigateToAnnouncements) { Text("View all") }
        }
        if (announcements.isEmpty()) Text("No announcements yet")
        announcements.take(3).forEach { AnnouncementCard(it) }

        SectionTitle("Your Attendance")
        if (attendanceStats.isEmpty()) Text("No attendance marked yet")
        attendanceStats.forEach { (course, stats) ->
            ModernAttendanceCard(course, stats.first, stats.second, stats.third) { onSelectCourse(course) }
        }
        // Keeps the last card clear of the scan button.
        Spacer(modifier = Modifier.height(72.dp))
    }

    if (showDialog) {
        ProfileDialog(studentName, regNo, attendanceHistory) { onShowDialog(false) }
    }
    selectedCourse?.let { course ->
        val records = attendanceHistory.filter { it.courseName == course }
        CourseHistoryDialog(course, records, courseTotals[course] ?: records.size) { onSelectCourse(null) }
    }
}

// Both titles take their colour from the Scaffold that every Main screen sits in.
@Composable
internal fun ScreenTitle(text: String) {
    Text(text, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
}

@Composable
internal fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
}

@Composable
fun ScannerFab(onClick: () -> Unit) {
    ExtendedFloatingActionButton(
        onClick = onClick,
        icon = { Icon(Icons.Filled.QrCodeScanner, contentDescription = null) },
        text = { Text("Scan QR") }
    )
}

@Composable
fun DialogCloseLabel() {
    Text("Close")
}

@Composable
fun ProfileDialogTitle() {
    Text("Student Profile", fontWeight = FontWeight.ExtraBold)
}

@Composable
fun CourseDialogCloseLabel() {
    Text("Close")
}

/** One row a record, newest first. */
fun LazyListScope.courseHistoryItems(records: List<AttendanceMarked>) {
    items(records.sortedByDescending { it.timestamp }) { record ->
        Text(formatDateTime(record.timestamp), modifier = Modifier.padding(vertical = 8.dp))
        HorizontalDivider()
    }
}

internal fun formatDateTime(timestamp: Long): String =
    SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(Date(timestamp))
