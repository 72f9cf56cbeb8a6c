/*
 * Builds the student home screen. HomeScreen gets a HomeViewModel through HomeViewModelFactory and
 * collects the student's registration number, name, marked attendance, per-course session totals
 * and announcements as Compose state, then works out per-course statistics from them. It passes
 * those values, along with its own dialog and selected-course state and the callbacks that change
 * them, to HomeContent inside a themed Scaffold with a centred scanner button.
 * ModernAttendanceCard draws one course's count and a progress ring coloured by percentage bands.
 * ProfileDialog and CourseHistoryDialog show a summary or one course's records and close only
 * through their onDismiss callback.
 */
package com.ixnolin.student.ui.screens

import android.app.Application
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FabPosition
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.ixnolin.student.data.model.AttendanceMarked
import com.ixnolin.student.ui.theme.IxnolinStudentTheme
import com.ixnolin.student.ui.viewmodels.HomeViewModel
import com.ixnolin.student.ui.viewmodels.HomeViewModelFactory

@Composable
fun HomeScreen(
    onNavigateToScanner: () -> Unit,
    onNavigateToAnnouncements: () -> Unit
) {
    val context = LocalContext.current
    // The cast relies on the application context being the Application object, which
    // HomeViewModelFactory needs.
    val application = context.applicationContext as Application
    // viewModel() returns the same instance on every recomposition for the current
    // ViewModelStoreOwner, so the factory only matters when that instance is first created.
    val viewModel: HomeViewModel = viewModel(factory = HomeViewModelFactory(application))

    // States managed by ViewModel
    val regNo by viewModel.registrationNumber.collectAsState()
    val studentName by viewModel.fullName.collectAsState()
    val attendanceHistory by viewModel.markedAttendance.collectAsState()
    val courseTotals by viewModel.totalSessionsPerSlot.collectAsState()
    val announcements by viewModel.announcements.collectAsState()

    // Logic/ UI States
    var showDialog by remember { mutableStateOf(false) }
    // A null value means no course is chosen. The state lives here and HomeContent changes it
    // through onSelectCourse, so the choice survives recomposition of the content.
    var selectedCourse by remember { mutableStateOf<String?>(null) }

    // Calculate attendance statistics grouped by course
    val courseStats = remember(attendanceHistory, courseTotals) {
        attendanceHistory.groupBy { it.courseName }.mapValues { (course, records) ->
            val attended = records.size
            // If there is no total for a course, the attended count is used instead, so that
            // course shows 100%.
            val total = courseTotals[course] ?: attended
            // Worked example: 6 records with a total of 8 gives 75f. 9 records against a total of
            // 8 is capped at 100f. A total of 0 gives 0f rather than a division by zero.
            val percentage = if (total > 0) (attended.toFloat() / total * 100).coerceAtMost(100f) else 0f
            Triple(attended, total, percentage)
        }
    }

    IxnolinStudentTheme {
        Scaffold(
            floatingActionButton = { ScannerFab(onClick = onNavigateToScanner) },
            floatingActionButtonPosition = FabPosition.Center,
            containerColor = MaterialTheme.colorScheme.background
        ) { innerPadding ->
            HomeContent(
                innerPadding = innerPadding,
                studentName = studentName,
                regNo = regNo,
                announcements = announcements,
                attendanceStats = courseStats,
                showDialog = showDialog,
                onShowDialog = { showDialog = it },
                selectedCourse = selectedCourse,
                onSelectCourse = { selectedCourse = it },
                attendanceHistory = attendanceHistory,
                courseTotals = courseTotals,
                onNavigateToAnnouncements = onNavigateToAnnouncements
            )
        }
    }
}

@Composable
fun ModernAttendanceCard(courseName: String, attended: Int, total: Int, percentage: Float, onClick: () -> Unit) {
    // The bands run from below 75, to 75 up to below 85, to 85 and above. So exactly 75f takes the
    // second colour and 85f takes the third.
    val statusColor = when {
        percentage < 75f -> Color(0xFFF45252)
        percentage < 85f -> Color(0xFFFF9F2D)
        else -> Color(0xFF2ED480)
    }

    // shadow clips to its shape by default when elevation is above zero. Because it comes before
    // clickable, the click ripple stays inside the rounded corners.
    Card(
        modifier = Modifier.fillMaxWidth().shadow(15.dp, RoundedCornerShape(30.dp), ambientColor = Color.Black.copy(0.05f), spotColor = Color.Black.copy(0.05f)).clickable(onClick = onClick),
        shape = RoundedCornerShape(30.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(modifier = Modifier.padding(24.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column {
                    Text(courseName, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.ExtraBold), color = MaterialTheme.colorScheme.onSurface)
                    Text("$attended of $total Sessions", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(0.6f))
                }
                Box(contentAlignment = Alignment.Center) {
                    // Full faint ring behind the actual progress
                    CircularProgressIndicator({ 1f }, modifier = Modifier.size(54.dp), color = statusColor.copy(0.1f), strokeWidth = 6.dp, strokeCap = StrokeCap.Round)
                    // The percentage is scaled from 0–100 to the indicator's 0–1 range, so 75f
                    // fills three quarters of the ring.
                    CircularProgressIndicator({ percentage / 100f }, modifier = Modifier.size(54.dp), color = statusColor, strokeWidth = 6.dp, strokeCap = StrokeCap.Round)
                    // toInt truncates, so 74.9f is shown as 74% and still takes the below-75
                    // colour.
                    Text("${percentage.toInt()}%", color = statusColor, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
        }
    }
}

@Composable
fun ProfileDialog(name: String?, reg: String?, records: List<AttendanceMarked>, onDismiss: () -> Unit) {
    // The dialog never hides itself. The caller must stop composing it when onDismiss runs,
    // whether that comes from the button or from an outside tap.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { DialogCloseLabel() } },
        title = { ProfileDialogTitle() },
        text = {
            Column {
                // A null name or registration number is shown as N/A rather than the text "null".
                Text("Name: ${name ?: "N/A"}", fontWeight = FontWeight.Bold)
                Text("Registration: ${reg ?: "N/A"}", style = MaterialTheme.typography.bodyMedium)
                Spacer(modifier = Modifier.height(16.dp))
                HorizontalDivider()
                Spacer(modifier = Modifier.height(16.dp))
                // The count is simply the size of whatever list the caller passes in.
                Text("Total Marked Sessions: ${records.size}", style = MaterialTheme.typography.bodyLarge)
            }
        }
    )
}

@Composable
fun CourseHistoryDialog(courseName: String, records: List<AttendanceMarked>, total: Int, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { CourseDialogCloseLabel() } },
        title = { Text("$courseName History", fontWeight = FontWeight.ExtraBold) },
        text = {
            Column {
                // total arrives separately from records, so the two numbers shown can differ.
                // Records above the total are not capped here the way the card's percentage is.
                Text("Attendance: ${records.size} of $total sessions", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(8.dp))
                // The 400 dp maximum gives the lazy list a finite height, so a long history
                // scrolls inside the dialog instead of stretching it.
                Box(modifier = Modifier.heightIn(max = 400.dp), contentAlignment = Alignment.TopStart) {
                    LazyColumn { courseHistoryItems(records) }
                }
            }
        }
    )
}
